package com.solretia.tma.gtx;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiptTest extends DeliveryCase {

	/** The device's media provider: content://media/<path> stands for that file (its DATA, the camera's output). */
	public static class Pictures extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media" + arg));
			return out;
		}

		/**
		 * Ignores projection, selection and order. There is one DATA row holding the URI's path.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
			c.addRow(new Object[]{uri.getPath()});
			return c;
		}

		/**
		 * Every URI is reported as a PNG image.
		 */
		public String getType(Uri uri) { return "image/png"; }

		public Uri insert(Uri uri, ContentValues values) { return null; }

		public int delete(Uri uri, String selection, String[] args) { return 0; }

		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void storageIsMounted() {
		// The provider is set up before each test under the "media" authority, since the screen
		// resolves its picture URIs through it.
		Robolectric.setupContentProvider(Pictures.class, "media");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** A 1600x1200 picture file, as a camera or the album would hold it. */
	static File photo(File file) throws IOException {
		// The parent directories are created first, since the camera's output path may point into
		// a directory that does not exist yet.
		file.getParentFile().mkdirs();
		// An empty RGB image is enough. Its 1600 pixel width lets the tests tell whether the
		// screen shows a scaled-down bitmap.
		ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	static Bitmap shown(Activity a) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_the_receipt)).getDrawable()).getBitmap();
	}

	/** Taps the receipt picture, then the PhotoSelectDialog button; returns the picker the screen starts. */
	static IntentForResult choose(DeliveryDetailActivity detail, int button) {
		click(detail, R.id.iv_the_receipt);
		IntentForResult dialog = shadowOf(detail).getNextStartedActivityForResult();
		// The photo dialog is asked for with request code 99. The camera and album requests that
		// follow use 2 and 1.
		assertEquals(99, dialog.requestCode);
		PhotoSelectDialog select = start(PhotoSelectDialog.class, dialog.intent);
		click(select, button);
		// Passes the dialog's result code back, so the screen chooses camera or album from it.
		shadowOf(detail).receiveResult(dialog.intent, shadowOf(select).getResultCode(), null);
		return shadowOf(detail).getNextStartedActivityForResult();
	}

	static File copy() {
		// Only names of the form chli followed by digits and .jpg count. Exactly one must be
		// there, or the assertion fails.
		File[] copies = new File(Environment.getExternalStorageDirectory(), "yaojet/images")
				.listFiles((d, name) -> name.matches("chli\\d+\\.jpg"));
		assertEquals(1, copies.length);
		return copies[0];
	}

	@Test
	public void cameraPhotoIsScaledShownUploadedAndServed() throws Exception {
		DeliveryListActivity list = deliveryTab("13800000001");
		DeliveryDetailActivity detail = open(list, 501);
		// Without the CAMERA permission, the tap requests only that permission.
		click(detail, R.id.iv_the_receipt);
		assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(detail).getLastRequestedPermission().requestedPermissions);
		// The permission request is the only intent started, so no dialog opens yet.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(detail).getAction());
		assertNull(next(detail));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		IntentForResult camera = choose(detail, R.id.camera);
		// Joins the action with the request code: the camera request must use code 2.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE + 2, camera.intent.getAction() + camera.requestCode);
		// The picture is written where EXTRA_OUTPUT points, before RESULT_OK is reported.
		photo(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(detail).receiveResult(camera.intent, Activity.RESULT_OK, null);
		Bitmap scaled = shown(detail);
		assertTrue(scaled.getWidth() < 1600);
		// The screen has written its scaled copy by now. That copy is the file that gets uploaded.
		File copy = copy();
		assertEquals("上传成功!", toastAfter(() -> click(detail, R.id.upload_the_receipt)));
		waitFor(() -> text(detail, R.id.tvp2).equals("100%"));
		waitFor(() -> SERVER.store().file(copy.getName()) != null);
		// The server holds byte for byte the local copy.
		assertArrayEquals(Files.readAllBytes(copy.toPath()), SERVER.store().file(copy.getName()));
		// The record keeps the copy's name as local, its full path as remote, and sets
		// ifUploadReceiptFlag to 1.
		assertEquals(copy.getName() + " " + copy.getPath() + " 1", record(501).getString("comfirmPicLocal") + " "
				+ record(501).getString("comfirmPicRemote") + " " + record(501).getString("ifUploadReceiptFlag"));
		DeliveryDetailActivity again = open(list, 501);
		// A reopened detail screen fetches the picture from the server and decodes those exact
		// bytes.
		waitFor(() -> shadowOf(shown(again)).getCreatedFromBytes() != null);
		assertArrayEquals(SERVER.store().file(copy.getName()), shadowOf(shown(again)).getCreatedFromBytes());
	}

	@Test
	public void albumPhotoIsUsedEnlargedAndAFailedUploadSaysSo() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		DeliveryDetailActivity detail = open(deliveryTab("13800000001"), 501);
		// Uploading with no picture chosen only gives a toast.
		assertEquals("请选择图片上传!", toastAfter(() -> click(detail, R.id.upload_the_receipt)));
		IntentForResult album = choose(detail, R.id.album);
		// The album request uses code 1.
		assertEquals(Intent.ACTION_PICK + 1, album.intent.getAction() + album.requestCode);
		File picked = photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png"));
		shadowOf(detail).receiveResult(album.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media" + picked.getPath())));
		assertTrue(shown(detail).getWidth() < 1600);
		// Tapping front_the_receipt opens a dialog showing the picture.
		click(detail, R.id.front_the_receipt);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Deleting the copy before uploading makes the upload fail.
		copy().delete();
		click(detail, R.id.upload_the_receipt);
		waitFor(() -> text(detail, R.id.tvp2).equals("上传失败"));
		settle();
		assertEquals("0", record(501).getString("ifUploadReceiptFlag")); // no receipt without its picture
	}

	@Test
	public void photoDialogAnswersItsButtonsAndShowsTheSample() {
		int[] buttons = {R.id.camera, R.id.album, R.id.cancel};
		for (int i = 0; i < buttons.length; i++) {
			// The model extra names a sample: model3 to model5 give the drawables of the same
			// names as the dialog's sample background.
			PhotoSelectDialog dialog = start(PhotoSelectDialog.class, new Intent().putExtra("model", "model" + (i + 3)));
			assertEquals(new int[]{R.drawable.model3, R.drawable.model4, R.drawable.model5}[i],
					shadowOf(dialog.findViewById(R.id.image_model).getBackground()).getCreatedFromResId());
			click(dialog, buttons[i]);
			// Camera, album and cancel answer with result codes 110, 111 and 112, and each closes
			// the dialog.
			assertEquals(110 + i, shadowOf(dialog).getResultCode());
			assertTrue(dialog.isFinishing());
		}
		PhotoSelectDialog outside = start(PhotoSelectDialog.class, new Intent());
		// A touch-down on the dialog's activity closes it, even when no model extra was given.
		outside.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertTrue(outside.isFinishing());
	}

	@Test
	public void previewPictureClosesWithItsBackButton() {
		PreviewPictureActivity preview = start(PreviewPictureActivity.class, null);
		click(preview, R.id.iv_back);
		assertTrue(preview.isFinishing());
	}
}
