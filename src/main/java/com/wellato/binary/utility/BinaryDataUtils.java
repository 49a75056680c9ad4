package com.wellato.binary.utility;

import static com.wellato.binary.utility.OnDemandUtilityConstants.TAG;

import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BinaryDataUtils {
	
	/**
	 * Reads base64 text from the file at blobId and decodes it once into "<blobId>_binary".
	 * Returns that path, or null on an IOException or malformed base64; the "_binary" file it began
	 * is then removed, so a later call decodes again.
	 */
	public static  String decodeBase64ToBinary(String blobId) {
		String binaryFilePath = blobId+"_binary";
		try {
			File binaryFile = new File(binaryFilePath);
			Log.d(TAG, "BinaryDataUitls.decodeBase64ToBinary binary file is "+ binaryFile);
			// If file doesnt exists, then only we need to write
			if (!binaryFile.exists()) {
				Log.d(TAG, "BinaryDataUtils.decodeBase64ToBinary binary file doesnt exist. Creating one.");
				binaryFile.createNewFile();
				binaryFile.setReadable(true);
				binaryFile.setWritable(true);
				String base64Value =  BlobStoreUtil.getBase64FromFile(blobId);
				// Empty base64 leaves an empty _binary file. It is still returned and reused on
				// later calls.
				if(base64Value.length()>0){
					byte[] buffer = Base64.decode(base64Value, Base64.DEFAULT);
					try (FileOutputStream outputStream = new FileOutputStream(binaryFile)) {
						outputStream.write(buffer);
						outputStream.flush();
					}
					Log.d(TAG,"\n writing of binary completed.");	
				}
			}
		} catch (IOException | IllegalArgumentException e) {
			Log.d(TAG,"Error in File Operations " + e.getMessage());
			new File(binaryFilePath).delete();
			return null;
		}
		return binaryFilePath;
	}
	
	/**
	 * Overwrites the base64 file. The stale _binary file is removed first so it is decoded again
	 * from the new content. If that delete fails, it returns false and nothing is written.
	 */
	public static boolean writeBase64ToFile(String filename, String base64Value) {
		try {
			Log.d(TAG, "BinaryDataUtils.writeBase64ToFile - Writing base64 string to file " + filename);
			File f = new File(filename);
			if (!f.exists()) {
				Log.d(TAG, "BinaryDataUtils.writeBase64ToFile - Created file at path " + filename);
				f.createNewFile();
			}
			File binaryFile = new File(filename+"_binary"); 
			if(binaryFile.exists()){
				Log.d(TAG, "BinaryDataUtils.writeBase64ToFile - _binary file exists. Deleting it.");
				boolean success = binaryFile.delete();
				Log.d(TAG, "BinaryDataUtils.writeBase64ToFile - Result of _binary file delete " + success);
				if(!success){
					return false;
				}
			}
			f.setWritable(true);
			f.setReadable(true);
			try (FileOutputStream outputStream = new FileOutputStream(f)) {
				outputStream.write(base64Value.getBytes());
				outputStream.flush();
			}
			return true;
		} catch (IOException e) {
			Log.d(TAG,"BinaryDataUtils.writeBase64ToFile exception " + e.fillInStackTrace());
			e.printStackTrace();
			return false;
		}
		
		
	}

}
