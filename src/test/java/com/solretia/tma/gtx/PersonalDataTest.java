/*
 * Drives the profile editing screen under Robolectric against the test server. Each test shapes a
 * driver record through driver(id), opens the screen and checks the form and photo previews, then
 * edits and saves. Afterwards it checks what the server record holds or what a reopened screen
 * shows. The photo test registers Album as the media provider and walks pick() through the
 * PhotoSelectDialog and the camera or album request that follows, then watches each photo's upload
 * text and the toasts. Every check that depends on server answers waits on visible text or stored
 * data rather than assuming an order.
 */
package com.solretia.tma.gtx;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** 个人信息 (EditUserInfoActivity): the driver's data and the four photos. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProfileAppTest.DeviceBitmapFactory.class)
public class PersonalDataTest extends ProfileAppTest {

	/**
	 * Its 200 pixel width is what the preview width checks expect. The path is relative to the
	 * directory the tests run from.
	 */
	static final String PNG = "src/main/res/drawable-nodpi/head_img.png"; // 200 x 200

	/**
	 * Text in the mobile field marks the driver's data as loaded into the form. Tests read or type
	 * into the form only after this returns.
	 */
	static EditUserInfoActivity loaded(EditUserInfoActivity edit) {
		waitFor(() -> text(edit, R.id.et_mobile).length() > 0);
		return edit;
	}

	/**
	 * Reads the width of the bitmap behind the ImageView's drawable. A width of 200 tells that the
	 * preview holds the decoded PNG.
	 */
	static int width(Activity a, int id) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap().getWidth();
	}

	/**
	 * The order matters: texts() joins these fields with "|" in this order, and the typed array in
	 * the first test lines up with it index by index.
	 */
	static final int[] FORM = {R.id.et_name, R.id.et_mobile, R.id.et_city, R.id.et_street, R.id.et_card_num, R.id.ed_oc_num};

	static boolean woman(Activity a) {
		return ((RadioButton) a.findViewById(R.id.radio_woman)).isChecked();
	}

	@Test
	public void showsSavesAndReopensTheData() throws Exception {
		// The front picture is a real file on the device, and idFontPicRemote points at it. The
		// licence picture is only on the server, and its remote path names no file. With
		// DeviceBitmapFactory that missing path decodes to null, so the screen has to fetch
		// licence.png instead.
		File device = new File(RuntimeEnvironment.getApplication().getCacheDir(), "front.png");
		Files.copy(Paths.get(PNG), device.toPath(), StandardCopyOption.REPLACE_EXISTING);
		SERVER.store().putFile("licence.png", Files.readAllBytes(Paths.get(PNG)));
		driver(1).put("idFontPicLocal", "front.png");
		driver(1).put("idFontPicRemote", device.getPath());
		driver(1).put("driverLicenceLocal", "licence.png");
		driver(1).put("driverLicenceRemote", "/not/on/this/device.png");
		MyInfoNewActivity tab = personTab("13800000001");
		click(tab, R.id.my_info);
		EditUserInfoActivity edit = loaded(open(tab, EditUserInfoActivity.class));
		// The expected fields, in FORM order, come from the record driver 1 holds on the server.
		assertEquals("张三|13800000001|唐山市|丰南区钢城大街18号|130203198501011234|1302030001", texts(edit, FORM));
		assertFalse(woman(edit));
		assertEquals(200, width(edit, R.id.front_preview1)); // the device's file
		// front_preview3 starts as the previewpicture placeholder and changes only once the
		// server's licence picture has been fetched.
		waitFor(() -> icon(edit, R.id.front_preview3) != R.drawable.previewpicture); // the server's picture
		// show_select3 is shown for the licence, which has a picture in the record. show_select2
		// stays hidden, since no back-of-card fields were put into the record.
		assertTrue(shown(edit, R.id.show_select3));
		assertFalse(shown(edit, R.id.show_select2));
		String[] typed = {"张三丰", "13800000001", "邯郸市", "复兴区1号", "13020319850101123x", "1302039999"};
		for (int i = 0; i < FORM.length; i++) {
			type(edit, FORM[i], typed[i]);
		}
		click(edit, R.id.radio_woman);
		click(edit, R.id.btn_save);
		waitFor(() -> ShadowToast.showedToast("修改成功！"));
		// After reopening, the old name 张三 is still shown because the name is not sent. The mobile
		// number was typed unchanged.
		EditUserInfoActivity again = loaded(start(EditUserInfoActivity.class, null)); // the name is not sent
		assertEquals("张三|13800000001|邯郸市|复兴区1号|13020319850101123X|1302039999", texts(again, FORM));
		assertTrue(woman(again));
	}

	@Test
	public void saveChecksEveryFieldAndSendsNothingWrong() {
		login("13800000001");
		// Each row holds a field, the value typed into it and the toast expected. A single space
		// in the mobile field checks that a blank value counts as empty. "12345" passes the empty
		// check but fails the ID format check.
		Object[][] cases = {{R.id.et_name, "", "姓名必须输入！"}, {R.id.et_mobile, " ", "手机号必须输入！"},
				{R.id.et_city, "", "城市必须输入！"}, {R.id.et_street, "", "街道必须输入！"},
				{R.id.et_card_num, "", "身份证必须输入!"}, {R.id.et_card_num, "12345", "身份证格式填写不正确！"},
				{R.id.ed_oc_num, "", "从业资格证必须输入！"}};
		for (Object[] c : cases) {
			// Each case gets a fresh screen, so only one field is wrong at a time. The street is
			// first set to a new value: if any save slipped through, the stored address would
			// change, and the check after the loop would fail.
			EditUserInfoActivity form = loaded(start(EditUserInfoActivity.class, null));
			type(form, R.id.et_street, "复兴区1号");
			type(form, (Integer) c[0], (String) c[1]);
			click(form, R.id.btn_save);
			assertEquals(c[2], lastToast());
		}
		settle();
		// The stored address joins city and street with "@@@". It must still hold the original
		// values after all the refused saves.
		assertEquals("唐山市@@@丰南区钢城大街18号", driver(1).getString("address"));
	}

	@Test
	public void aDriverWithoutOcNumOrGenderStillOpens() {
		// Driver 5 loses its ocNum and gender fields. The screen must still load, show empty
		// fields and leave the woman button unchecked.
		driver(5).remove("ocNum");
		driver(5).remove("gender");
		login("13800000005");
		EditUserInfoActivity edit = loaded(start(EditUserInfoActivity.class, null));
		// Only the name and mobile are filled. City, street, card number and ocNum come out empty.
		assertEquals("钱八|13800000005||||", texts(edit, FORM));
		assertFalse(woman(edit));
	}

	/** The device's media store: the album holds one picture, PNG. */
	public static class Album extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Every query, whatever its URI, projection or selection, gives one row whose DATA column
		 * is the absolute path of PNG. So an album pick always resolves to that picture.
		 */
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
			c.addRow(new Object[]{new File(PNG).getAbsolutePath()});
			return c;
		}
		/**
		 * Answers the call for a scanned file with a file URI of the path passed as arg, put under
		 * EXTRA_STREAM.
		 */
		public Bundle call(String method, String arg, Bundle extras) { // the media scan of a camera's output file
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Taps the photo button, picks camera or album in PhotoSelectDialog and answers the request it makes. */
	static void pick(EditUserInfoActivity edit, int button, int choice) throws Exception {
		// The photo button starts PhotoSelectDialog for a result. The test starts that dialog
		// itself from the recorded intent, taps the choice and hands the dialog's result code back
		// to the screen.
		click(edit, button);
		ShadowActivity.IntentForResult select = shadowOf(edit).getNextStartedActivityForResult();
		PhotoSelectDialog dialog = start(PhotoSelectDialog.class, select.intent);
		click(dialog, choice);
		shadowOf(edit).receiveResult(select.intent, shadowOf(dialog).getResultCode(), null);
		// The dialog's answer makes the screen start the camera or album request, read here from
		// the started-for-result queue.
		ShadowActivity.IntentForResult source = shadowOf(edit).getNextStartedActivityForResult();
		if (choice == R.id.camera) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, source.intent.getAction());
			Uri out = source.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			// Like a camera, the test writes the picture to the EXTRA_OUTPUT path before reporting
			// RESULT_OK, so the screen finds a file there.
			Files.copy(Paths.get(PNG), Paths.get(out.getPath()), StandardCopyOption.REPLACE_EXISTING);
			shadowOf(edit).receiveResult(source.intent, Activity.RESULT_OK, null);
		} else {
			assertEquals(Intent.ACTION_PICK, source.intent.getAction());
			// The album answer is the media store URI. Album's query maps it to PNG's path.
			shadowOf(edit).receiveResult(source.intent, Activity.RESULT_OK,
					new Intent().setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
		}
	}

	@Test
	public void photosArePickedPreviewedAndUploadedWithProgress() throws Exception {
		// The picture copies go under external storage, so it must report as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers Album under the media store authority, so the screen's media queries and scans
		// reach it.
		Robolectric.buildContentProvider(Album.class).create(MediaStore.AUTHORITY);
		login("13800000001");
		EditUserInfoActivity edit = loaded(start(EditUserInfoActivity.class, null));
		// Without the CAMERA permission, the first tap only requests it.
		click(edit, R.id.front_select1);
		assertEquals(Manifest.permission.CAMERA, shadowOf(edit).getLastRequestedPermission().requestedPermissions[0]);
		// Takes the permission request off the started queue, so that pick() next reads the
		// dialog's request.
		next(edit);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		pick(edit, R.id.front_select2, R.id.album); // the back of the card: its file is gone before saving
		// Deletes every file in the images directory under external storage. The back-of-card copy
		// is gone before saving, so its upload must fail while the others go through.
		for (File f : new File(Environment.getExternalStorageDirectory(), "yaojet/images").listFiles()) f.delete();
		pick(edit, R.id.front_select1, R.id.camera);
		pick(edit, R.id.front_select3, R.id.album);
		// Both the camera and the album pictures end up as the 200 pixel PNG in their previews.
		assertEquals(200, width(edit, R.id.front_preview1));
		assertEquals(200, width(edit, R.id.front_preview3));
		click(edit, R.id.btn_save);
		// One upload shows 100.0% and another shows a failure. The failure toast and the success
		// toast both appear, so a failed photo does not stop the save.
		waitFor(() -> text(edit, R.id.tvp2).equals("100.0%") && text(edit, R.id.tvp3).equals("上传失败")
				&& ShadowToast.showedToast("上传失败，请稍后再试！") && ShadowToast.showedToast("修改成功！"));
		JSONObject d = driver(1);
		// The licence upload can end after the success toast, so its file is waited for on the
		// server.
		waitFor(() -> SERVER.store().file(d.getString("driverLicenceLocal")) != null);
		assertNotNull(SERVER.store().file(d.getString("idFontPicLocal")));
		// The back-of-card picture never reached the server. The front and licence pictures are
		// stored under different names.
		assertNull(SERVER.store().file(d.getString("idBackPicLocal")));
		assertFalse(d.getString("idFontPicLocal").equals(d.getString("driverLicenceLocal")));
	}
}
