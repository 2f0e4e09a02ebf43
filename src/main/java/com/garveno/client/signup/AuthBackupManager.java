package com.garveno.client.signup;

import android.os.Environment;

import account.PhoneAccount;
import hashing.HashUtil;
import logging.AppLogger;
import phone.GlobalNumber;
import phone.PhoneNumberUtil;
import app.prefs.AppPrefs;

import com.garveno.client.utils.AnalyticsTracker;
import com.garveno.client.utils.StorageUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to provide facility to write and read auth token from a backup file.
 */
public enum AuthBackupManager {
	INSTANCE;
	private final String TAG = "AuthBackupManager";

	/**
	 * Create or update the backup json and write it to disk
	 */
	public void backupAuthToken() {
		if (!AppPrefs.isPhoneNumberVerified()) {
			return;
		}
		String gnumHash;
		try {
			gnumHash = HashUtil.hash(PhoneAccount.INSTANCE.getGlobalizedNumber().toString());
		} catch (PhoneNumberUtil.PhoneNumberException e) {
			AppLogger.i(e);
			return;
		}
		String authToken = AppPrefs.getString("auth_token", null);
		if (authToken == null) {
			return; // not authenticated, so we can't do anything
		}
		String userID = "";
		JSONObject backupJson = readBackupFile();
		int insCount = 0, swCount = 0;
		if (backupJson != null) {
			try {
				swCount = backupJson.getInt(BackupCrypto.SWAP_COUNT);
				insCount = backupJson.getInt(BackupCrypto.INSTALL_COUNT);
				++insCount;
				String storedGNumHash = backupJson.getString(BackupCrypto.GNUM_HASH);
				userID = backupJson.getString(BackupCrypto.USER_ID);
				if (!(gnumHash.equalsIgnoreCase(storedGNumHash))) {
					++swCount;
				}
				AnalyticsTracker.INSTANCE.trackReinstall(userID, insCount, swCount);
			} catch (JSONException e) {
				AppLogger.i(e);
			}
		} else {
			userID = UUID.randomUUID().toString().toUpperCase(); // generate UUID to use for all future installs
		}
		JSONObject json = buildBackupJson(gnumHash, authToken, userID, insCount, swCount);
		if (json != null) {
			writeBackupFile(json);
		}
	}

	/**
	 * Read auth_token from backup file on user's phone
	 *
	 * @return auth_token in string format
	 */
	public String readAuthToken(GlobalNumber gnum) {
		if (gnum == null) {
			return null;
		}
		String gnumHash = HashUtil.hash(gnum.toString());
		JSONObject backupJson = readBackupFile();
		if (backupJson == null) {
			return null;
		}
		String authToken;
		try {
			String storedGNumHash = backupJson.getString(BackupCrypto.GNUM_HASH);
			authToken = backupJson.getString(BackupCrypto.AUTH_TOKEN);

			if (gnumHash.equalsIgnoreCase(storedGNumHash)) {
				return authToken;
			}
		} catch (Exception e) {
			AppLogger.i(e);
			return null;
		}
		return null;
	}

	/**
	 * Generate json object from the given globalized number hash and auth_token
	 *
	 * @param gnum        Globalized number hash
	 * @param authToken   String auth_token
	 */
	private JSONObject buildBackupJson(String gnum, String authToken, String userID, int installCount, int swapCount) {
		JSONObject json = new JSONObject();
		try {
			json.put(BackupCrypto.GNUM_HASH, gnum);
			json.put(BackupCrypto.AUTH_TOKEN, authToken);
			json.put(BackupCrypto.USER_ID, userID);
			json.put(BackupCrypto.INSTALL_COUNT, installCount);
			json.put(BackupCrypto.SWAP_COUNT, swapCount);
		} catch (JSONException e) {
			AppLogger.i(e);
			return null;
		}
		return json;
	}

	/**
	 * Write encrypted backup file to user's external storage
	 *
	 * @param authJson Object that need to write in backup file
	 */
	private void writeBackupFile(JSONObject authJson) {
		try {
			if (StorageUtils.isExternalStorageNonEmpty()) {
				String path = Environment.getExternalStorageDirectory().getPath();
				File backupFile = new File(path, BackupCrypto.AUTH_FILE);
				if (backupFile.exists()) {
					backupFile.delete();
				}
				if (!backupFile.createNewFile()) {
					return;
				}
				String json = authJson.toString();
				byte[] encrypted = BackupCrypto.encrypt(json);
				if (encrypted == null) {
					return;
				}

				OutputStream os = new BufferedOutputStream(new FileOutputStream(backupFile));
				try {
					os.write(encrypted);
					os.flush();
				} finally {
					os.close();
				}
			}
		} catch (Exception e) {
			AppLogger.i(e);
		}
	}

	/**
	 * Read and decrypt the backup file stored in user's external storage
	 *
	 * @return backup json, or null if it can't be read
	 */
	private JSONObject readBackupFile() {
		try {
			if (StorageUtils.isExternalStorageNonEmpty()) {
				String path = Environment.getExternalStorageDirectory().getPath();
				File backupFile = new File(path, BackupCrypto.AUTH_FILE);
				if (backupFile.exists()) {
					byte[] fileContent = new byte[(int) backupFile.length()];
					InputStream is = new BufferedInputStream(new FileInputStream(backupFile));
					try {
						is.read(fileContent, 0, fileContent.length);
					} finally {
						is.close();
					}
					String json = BackupCrypto.decrypt(fileContent);
					return new JSONObject(json);
				}
			}
		} catch (Exception e) {
			AppLogger.i(e);
		}
		return null;
	}

	public boolean isReinstall() {
		if (AppPrefs.contains("reinstall_pref")) {
			return AppPrefs.getBoolean("reinstall_pref", false);
		}

		try {
			if (StorageUtils.isExternalStorageNonEmpty()) {
				String path = Environment.getExternalStorageDirectory().getPath();
				File dir = new File(path, ".prinstall");
				if (dir.exists()) {
					AppPrefs.putBoolean("reinstall_pref", true);
					return true;
				} else {
					dir.mkdirs();
					AppPrefs.putBoolean("reinstall_pref", false);
					return false;
				}
			}
		} catch (Exception e) {
			// catch non-exceptional exceptions like no external storage here.
		}
		AppPrefs.putBoolean("reinstall_pref", false);
		return false;
	}
}
