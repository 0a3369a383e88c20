/*
 * Keeps the push core's runtime settings in step between the static fields of CoreState and a
 * "runtime" SQLite table keyed by small integer ids, plus two side files for the sequence id and
 * the session token. loadAll must run first: it fills CoreState from the table, then fills any
 * gaps from the files or with fresh values and writes those back. After that, each setter changes
 * CoreState at once and queues a task that writes just its own row (and, for the id and token, the
 * file) through TaskManager, while persistAll rewrites most rows in one call. Rows 1 and 14 hold
 * encrypted blobs; every other row holds text, with "null" meaning unset.
 */
package com.igexin.push.core.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.igexin.base.core.crypto.CryptoUtils;
import com.igexin.base.core.task.TaskManager;
import com.igexin.base.util.StringUtils;
import com.igexin.push.config.ConfigConstants;
import com.igexin.push.core.CoreState;
import com.igexin.push.util.EncryptUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class RuntimeStore implements DataStore {

	private static final String TAG = ConfigConstants.TAG;
	/**
	 * Created lazily on first call; the save tasks also reach the store through getInstance rather
	 * than only through their own field.
	 */
	private static RuntimeStore instance;
	private Map values;

	public static RuntimeStore getInstance() {
		if (instance == null) {
			instance = new RuntimeStore();
		}
		return instance;
	}

	private RuntimeStore() {
		values = new HashMap();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * Inserts or replaces the row for this id; loadAll parses this text form back for every id
	 * except 1 and 14.
	 */
	void putString(SQLiteDatabase db, int id, String value) {
		ContentValues scv = new ContentValues();
		scv.put("id", id);
		scv.put("value", value);
		db.replace("runtime", null, scv);
	}

	/**
	 * Blob counterpart of putString, used only for the encrypted rows 1 (sequence id) and 14
	 * (random key).
	 */
	void putBytes(SQLiteDatabase db, int id, byte[] value) {
		ContentValues scv = new ContentValues();
		scv.put("id", id);
		scv.put("value", value);
		db.replace("runtime", null, scv);
	}

	/**
	 * Writes the encrypted record "v01" + prefix + sequence id + "|" + suffix, the layout
	 * readIdFile parses back. Any error is swallowed, so callers are never told the write failed.
	 */
	final void writeIdFile() {
		FileOutputStream fos = null;
		try {
			File file = new File(CoreState.idFilePath);
			if (!file.exists()) {
				file.createNewFile();
			}
			fos = new FileOutputStream(CoreState.idFilePath);
			String record = "v01" + CoreState.idPrefix + CoreState.sequenceId + "|" + CoreState.idSuffix;
			byte[] bytes = CryptoUtils.encrypt(record.getBytes(), CoreState.cryptKey);
			fos.write(bytes);
		} catch (Exception e) {
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Reads the whole token file as UTF-8 text in 1 KB chunks; returns null when the file is
	 * missing or a read fails, and an empty string for an empty file.
	 */
	final String readTokenFile() {

		String token = null;
		if (new File(CoreState.tokenFilePath).exists()) {
		      FileInputStream fis = null;
		      byte[] tempbytes = new byte[1024];
		      ByteArrayOutputStream bos = null;
			try {
				fis = new FileInputStream(CoreState.tokenFilePath);
				int byteread = 0;
				bos = new ByteArrayOutputStream();
				while ((byteread = fis.read(tempbytes)) != -1) {
					bos.write(tempbytes, 0, byteread);
				}

				byte[] bytes = bos.toByteArray();
				token = new String(bytes, "utf-8");
			} catch (Exception e) {
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
				} catch (Exception e) {
				}
				try {
					if (bos != null) {
						bos.close();
					}
				} catch (Exception e) {
				}
			}
		}

		return token;
	}

	/**
	 * Builds 15 decimal digits from a Random seeded with the current time, so two calls within the
	 * same millisecond return the same digits.
	 */
	private String generateRandomDigits() {
		String digits = "";
		Random random = new Random(System.currentTimeMillis());
		for (int i = 0; i < 15; i++) {
			digits += random.nextInt(10);
		}
		return digits;
	}

	/**
	 * Recovers the sequence id from the file written by writeIdFile; returns 0 when the file is
	 * missing, cannot be decrypted or parsed, or holds 0, so 0 always means nothing usable was
	 * found.
	 */
	private long readIdFile() {
		long id = 0;

		if (new File(CoreState.idFilePath).exists()) {
			FileInputStream fis = null;
			byte[] tempbytes = new byte[1024];
			ByteArrayOutputStream bos = null;
			try {
				fis = new FileInputStream(CoreState.idFilePath);
				int byteread = 0;
				bos = new ByteArrayOutputStream();
				while ((byteread = fis.read(tempbytes)) != -1) {
					bos.write(tempbytes, 0, byteread);
				}
				byte[] encData = bos.toByteArray();
				byte[] data = CryptoUtils.decrypt(encData, CoreState.cryptKey);
				String record = new String(data);
				if (record != null) {
					// Skip the "v01" marker and the prefix written by writeIdFile()
					String idText;
					// When idPrefix was null, concatenation wrote the text "null", so marker plus
					// prefix is 7 characters: "v01null12345|x" becomes "12345|x", and then
					// "12345". Otherwise exactly 20 leading characters are dropped.
					if (record.indexOf("null") >= 0)
						idText = record.substring(7);
					else
						idText = record.substring(20);

					if (idText != null) {
						int pos = idText.indexOf("|");
						if (pos >= 0) {
							idText = idText.substring(0, pos);
						}
						// A non-numeric remainder throws here and the catch below swallows it,
						// leaving the result at 0.
						long parsed = Long.parseLong(idText);
						if (parsed != 0) {
							id = parsed;
						}
					}
				}
			} catch (Exception e) {
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
				} catch (Exception e) {
				}
				try {
					if (bos != null) {
						bos.close();
					}
				} catch (Exception e) {
				}
			}
		}

		return id;
	}

	/**
	 * Opening the stream truncates the file before the null check, so a null session token leaves
	 * an empty token file; otherwise the token is written as plain UTF-8.
	 */
	final void writeTokenFile() {
		FileOutputStream fos = null;
		try {
			File file = new File(CoreState.tokenFilePath);
			if (!file.exists()) {
				file.createNewFile();
			}
			fos = new FileOutputStream(CoreState.tokenFilePath);
			if (CoreState.sessionToken == null) {
				return;
			}
			byte[] bytes = CoreState.sessionToken.getBytes("utf-8");
			fos.write(bytes);

		} catch (Exception e) {
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Reads every runtime row in id order into CoreState, then fills in missing values. Any
	 * exception other than the sequence parse ends the loop silently, so later rows keep their
	 * current CoreState values, but the gap-filling steps after the cursor block still run.
	 */
	@Override
	public void loadAll(SQLiteDatabase db) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select id, value from runtime order by id", null);
			if (cursor != null) {
				while (cursor.moveToNext()) {

					int id = cursor.getInt(0);
					byte[] bytesVal = null;
					String stringVal = null;

					// Only rows 1 and 14 are written by putBytes; every other id is read as text.
					switch (id) {
					case 1:
						bytesVal = cursor.getBlob(1);
						break;
					case 14:
						bytesVal = cursor.getBlob(1);
						break;
					default:
						stringVal = cursor.getString(1);
					}

					switch (id) {
					case 1: {
						byte[] seqVal = null;
						seqVal = CryptoUtils.decrypt(bytesVal, CoreState.cryptKey);
						String seqStr = new String(seqVal);
						long seq = 0;
						try {
							// An absent or "null" value gives 0. A non-numeric value throws and
							// resets sequenceId to 0, which lets the id-file fallback below take
							// over.
							if (seqStr != null && !seqStr.equals("null")) {
								seq = Long.parseLong(seqStr);
							}

							CoreState.hashedSequenceId = StringUtils.digest(String.valueOf(seq));
							CoreState.setSequenceId(seq);
						} catch (NumberFormatException e) {
							CoreState.sequenceId = 0;
						}
						break;
					}
					case 2: {
						// persistAll writes String.valueOf of a null field as the text "null", so
						// that text maps back to null here.
						CoreState.sessionToken = stringVal.equals("null") ? null : stringVal;
						break;
					}
					case 3: {
						CoreState.deviceId = stringVal.equals("null") ? null : stringVal;
						break;
					}
					case 4: {
						// An unset debugEnabled row defaults to true, unlike the numeric rows,
						// which default to 0.
						CoreState.debugEnabled = stringVal.equals("null") ? true : Boolean.parseBoolean(stringVal);
						break;
					}
					case 5: {
						CoreState.initSeq = stringVal.equals("null") ? 0 : Long.parseLong(stringVal);
						break;
					}
					case 6: {
						CoreState.realSeq = stringVal.equals("null") ? 0 : Long.parseLong(stringVal);
						break;
					}
					case 7: {
						CoreState.quota = stringVal.equals("null") ? 0 : Long.parseLong(stringVal);
						break;
					}
					case 8: {
						CoreState.debugLevel = stringVal.equals("null") ? 0 : Long.parseLong(stringVal);
						break;
					}
					case 9: {
						CoreState.primaryTime = stringVal.equals("null") ? 0 : Long.parseLong(stringVal);
						break;
					}
					case 10: {
						CoreState.backupTime = stringVal.equals("null") ? 0 : Long.parseLong(stringVal);
						break;
					}
					case 11: {
						CoreState.limit = stringVal.equals("null") ? 0 : Long.parseLong(stringVal);
						break;
					}
					case 12: {
						CoreState.nextTime = stringVal.equals("null") ? 0 : Long.parseLong(stringVal);
						break;
					}
					case 13: {
						CoreState.appKey = stringVal.equals("null") ? null : stringVal;
						break;
					}
					case 14: {
						CoreState.randomKey = new String(CryptoUtils.decrypt(bytesVal, CoreState.cryptKey));
						break;
					}
					case 15: {
						// An unset row leaves debugFlag at the value it already had.
						if (!stringVal.equals("null")) {
							CoreState.debugFlag = Boolean.parseBoolean(stringVal);
						}
						break;
					}
					case 16: {
						CoreState.counter = stringVal.equals("null") ? 0 : Long.parseLong(stringVal);
						break;
					}
					}
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}

		// Falls back to the id file when the table gave no sequence id, and copies a found id into
		// row 1 so the next load finds it in the table.
		if (CoreState.sequenceId == 0) {
			long fileId = readIdFile();
			if (fileId != 0) {
				CoreState.hashedSequenceId = StringUtils.digest(String.valueOf(fileId));
				CoreState.setSequenceId(fileId);
				byte[] bytesVal = EncryptUtils.encrypt(String.valueOf(fileId).getBytes());
				putBytes(db, 1, bytesVal);
			}
		}

		// A missing, empty or "null" random key is replaced by a new 32-character string and
		// stored encrypted in row 14; an existing key is never changed here.
		if (CoreState.randomKey == null || "".equals(CoreState.randomKey) || "null".equals(CoreState.randomKey)) {
			CoreState.randomKey = StringUtils.randomString(32);
			byte[] bytesVal = EncryptUtils.encrypt(CoreState.randomKey.getBytes());
			putBytes(db, 14, bytesVal);
		}

		// The token file is used only when the table had no token and the file holds more than 5
		// characters, so an empty file left by writeTokenFile is ignored.
		String token = readTokenFile();
		if (CoreState.sessionToken == null && token != null && token.length() > 5) {
			CoreState.sessionToken = token;
			putString(db, 2, String.valueOf(CoreState.sessionToken));
		}

		// Builds a device id only once and stores it in row 3: "A-" + IMEI (or "V" plus 15 random
		// digits when no IMEI is known) + "-" + current millis.
		if (CoreState.deviceId == null) {
			String imeiStr = CoreState.imei;
			if (imeiStr ==null) {
				imeiStr = "V"+ generateRandomDigits();
			}
			CoreState.deviceId = "A-" + imeiStr + "-" + (System.currentTimeMillis());
			putString(db, 3, String.valueOf(CoreState.deviceId));
		}

	}

	/**
	 * Unlike the other setters, this one always stores the value and queues a save, even when the
	 * value is unchanged; SaveIdTask then writes both row 1 and the id file.
	 */
	public boolean setTimestamp(long timestamp) {
		CoreState.setSequenceId(timestamp);
		TaskManager.getInstance().addTask(new SaveIdTask(this), false, true);
		return true;
	}

	/**
	 * Always queues SaveTokenTask, which updates row 2 but rewrites the token file only when the
	 * file lacks a usable token.
	 */
	public boolean setSessionToken(String token) {
		CoreState.sessionToken = token;

		TaskManager.getInstance().addTask(new SaveTokenTask(this), false, true);
		return true;
	}

	/**
	 * This setter and the ones below return true and queue one background row write only when the
	 * value actually changes; CoreState is updated at once, so readers see the new value before it
	 * reaches the database.
	 */
	public boolean setDebugFlag(boolean flag) {
		if (CoreState.debugFlag != flag) {
			CoreState.debugFlag = flag;
			TaskManager.getInstance().addTask(new SaveDebugFlagTask(this), false, true);
			return true;
		}
		return false;
	}

	public boolean setPrimaryTime(long timestamp) {
		if (CoreState.primaryTime != timestamp) {
			CoreState.primaryTime = timestamp;

			TaskManager.getInstance().addTask(new SaveTimeTask(this), false, true);
			return true;
		}
		return false;
	}

	/**
	 * A null key is ignored, so this method can never clear the stored app key.
	 */
	public boolean setAppKey(String appkey) {
		if (appkey != null && !appkey.equals(CoreState.appKey)) {
			CoreState.appKey = appkey;

			TaskManager.getInstance().addTask(new SaveAppKeyTask(this), false, true);
			return true;
		}
		return false;
	}

	public Map getValues() {
		return values;
	}

	/**
	 * Queues FlushAllTask on TaskManager instead of writing on the caller's thread.
	 */
	public void flushAll() {
		TaskManager.getInstance().addTask(new FlushAllTask(this), false, true);
	}

	/**
	 * Rewrites rows 1 and 3 through 12 from CoreState; rows 2, 13, 14, 15 and 16 are written only
	 * by their own tasks or by loadAll. Null fields are stored as the text "null", which loadAll
	 * reads back as unset.
	 */
	@Override
	public void persistAll(SQLiteDatabase db) {
		byte[] bytesVal = CryptoUtils.encrypt(String.valueOf(CoreState.sequenceId).getBytes(), CoreState.cryptKey);
		putBytes(db, 1, bytesVal);
		putString(db, 4, String.valueOf(CoreState.debugEnabled));
		putString(db, 8, String.valueOf(CoreState.debugLevel));
		putString(db, 7, String.valueOf(CoreState.quota));
		putString(db, 6, String.valueOf(CoreState.realSeq));
		putString(db, 9, String.valueOf(CoreState.primaryTime));
		putString(db, 10, String.valueOf(CoreState.backupTime));
		putString(db, 5, String.valueOf(CoreState.initSeq));

		putString(db, 3, String.valueOf(CoreState.deviceId));
		putString(db, 11, String.valueOf(CoreState.limit));
		putString(db, 12, String.valueOf(CoreState.nextTime));
	}

	public boolean setNextTime(long timestamp) {
		if (CoreState.nextTime != timestamp) {
			CoreState.nextTime = timestamp;

			TaskManager.getInstance().addTask(new SaveNextTimeTask(this), false, true);
			return true;
		}
		return false;
	}

	public boolean setBackupTime(long timestamp) {
		if (CoreState.backupTime != timestamp) {
			CoreState.backupTime = timestamp;

			TaskManager.getInstance().addTask(new SaveDailyTask(this), false, true);
			return true;
		}
		return false;
	}

	public boolean setQuota(long quota) {
		if (CoreState.quota != quota) {
			CoreState.quota = quota;

			TaskManager.getInstance().addTask(new SaveQuotaTask(this), false, true);
			return true;
		}
		return false;
	}

	public boolean setLimit(long value) {
		if (CoreState.limit != value) {
			CoreState.limit = value;

			TaskManager.getInstance().addTask(new SaveLimitTask(this), false, true);
			return true;
		}
		return false;
	}

	public boolean setCounter(long counter) {
		if (CoreState.counter != counter) {
			CoreState.counter = counter;
			TaskManager.getInstance().addTask(new SaveCounterTask(this), false, true);
			return true;
		}
		return false;
	}

}
