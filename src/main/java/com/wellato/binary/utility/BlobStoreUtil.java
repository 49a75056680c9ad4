/*
 * Manages blob files kept under an app-private "blobs" directory whose path is built from the
 * package name. Base64 text is written there through BinaryDataUtils, decoded to binary through
 * BinaryDataUtils, and read back as strings through BlobFileUtils.toString. Files can also be
 * renamed or deleted, one at a time or all together. A base64 file is treated as having a sibling
 * with the suffix "_binary", and deleteBlobFile removes both.
 */
package com.wellato.binary.utility;

import android.content.Context;
import android.util.Log;

import com.solvavo.android.KonyMain;

import java.io.File;
import java.util.Vector;

public class BlobStoreUtil {

	public BlobStoreUtil() {

	}

	//getters
	public static String getDirectoryPath() {
		// Without an app context packageName stays null, and string concatenation then yields
		// "/data/data/null/blobs/".
		String packageName = null;
		Context currentCtx = KonyMain.getAppContext();
		if(null != currentCtx){
			packageName = currentCtx.getPackageName();
		}
		
		return "/data/data/" + packageName + "/blobs/";
	}

	/**
	 * Null or empty paths return false before anything on disk is touched. An existing target is
	 * deleted first so the rename can take its place, and if that deletion fails the source is
	 * left as it was.
	 */
	public static boolean renameFile(String preName, String postName) {
		
		if(null == preName || preName.isEmpty() || null == postName || postName.isEmpty()){
			Log.d(OnDemandUtilityConstants.TAG, "Invalid file paths "+preName+" , "+postName);
			return false;
		}
		
		File preFile = new File(preName);
		File postFile = new File(postName);
		boolean result = true;
		if(postFile.exists()){
			Log.d(OnDemandUtilityConstants.TAG, "File exists and attempting to delete file "+postName);
			result = postFile.delete();
		}
		
		if(!result){
			Log.d(OnDemandUtilityConstants.TAG, "Failed to delete file "+postName);
			return false;
		}
		
		// The target was already deleted at this point, so a failed rename leaves neither file at
		// postName.
		result = preFile.renameTo(postFile);
		
		if(result) {
		Log.d(OnDemandUtilityConstants.TAG, "Renamed file from "+preName+" to "+postName);
		} else {
			Log.d(OnDemandUtilityConstants.TAG, "Failed to rename file from "+preName+" to "+postName);
		}
		
		return result;
	}

	public static void createBlobsDir() {
		String directoryPath = getDirectoryPath();
		File directory = new File(directoryPath);
		Log.d(OnDemandUtilityConstants.TAG, "Creating /blobs directory in platform specific location");
		// mkdirs also creates any missing parent directories. Nothing happens when the directory
		// already exists.
		if(!directory.exists()) directory.mkdirs(); // if blobs dir not exist create one
	}

	/**
	 * @param createdBlobFile
	 * @param base64
	 * @return updated base64 file path(sandbox)
	 */
	public static String saveBase64File(String createdBlobFile, String base64) {
		String directoryPath = getDirectoryPath();
		// A bare name gets the blobs directory as a prefix, for example "img7" becomes
		// "/data/data/<package>/blobs/img7". The test is contains rather than startsWith, so any
		// path holding the directory string anywhere is used unchanged.
		if (!createdBlobFile.contains(directoryPath)) {
			createdBlobFile = directoryPath + createdBlobFile;
		}
		System.out.print("BlobStoreUtil.saveFile - Writing base64 to given file "+createdBlobFile);
		boolean result = BinaryDataUtils.writeBase64ToFile(createdBlobFile, base64);
		System.out.print("BlobStoreUtil.saveFile - Writing to file result is " + result);
		
		// Callers get the full sandbox path on success and null when the write reports failure.
		if (result) return createdBlobFile;
		else return null;
	}
	
	/**
	 * @param base64File
	 * @return binaryFilePath
	 */
	public static String decodeBase64File(String base64File){
		return BinaryDataUtils.decodeBase64ToBinary(base64File);
	}
	
	/**
	 * @param filePaths
	 * @return vector of binary File paths
	 */
	public static Vector<String> decodeBase64Files(Vector<String> filePaths){
		
		Vector<String> binaries = new Vector<String>();
		
		// Each input path yields one output entry, in the same order, so the result index lines up
		// with the input index.
		for( String file : filePaths){
			Log.d(OnDemandUtilityConstants.TAG, "BlobStoreUtil.decodeFiles decoding file "+ file);
			String binaryFile = decodeBase64File(file);
			binaries.add(binaryFile);
		}
		
		return binaries;
	}
	
	/**
	 * @param file
	 * @return base64 string
	 */
	public static String getBase64FromFile(String file){
		long startTime = System.currentTimeMillis();
		Log.d(OnDemandUtilityConstants.TAG,"Fetching the file using java base64 util start time:"+startTime);
		// Unreadable files do not throw here, because BlobFileUtils.toString logs the error and
		// returns the partial or empty text.
		String base64 = BlobFileUtils.toString(file);
		Log.d(OnDemandUtilityConstants.TAG,"Fetching the file using java base64 util  time:"+(System.currentTimeMillis()-startTime));
		return base64;
	}
	
	/**
	 * Deletes the base64 file and its "_binary" counterpart.
	 */
	public static boolean deleteBlobFile(String filePath){
		Log.d(OnDemandUtilityConstants.TAG, "BlobStoreUtil.deleteFile deleting file "+ filePath);
		File file = new File(filePath);
		boolean result = true;
		if(file.exists()){
			result = file.delete();
		}
		Log.d(OnDemandUtilityConstants.TAG, "BlobStoreUtil.deleteFile result of base64 file deletion is " + result);
		// The binary sibling is the same path with "_binary" appended, for example ".../blobs/7"
		// becomes ".../blobs/7_binary".
		String binaryFile = filePath + "_binary";
		File binContent = new File(binaryFile);
		if(binContent.exists()){
			// The return value reflects only the last deletion attempted: the binary file's result
			// when that file exists, otherwise the base64 file's. A missing file counts as
			// success.
			result = binContent.delete();
		}
		Log.d(OnDemandUtilityConstants.TAG, "BlobStoreUtil.deleteFile result of binary file deletion is " + result);
		return result;
	}
	/**
	 * @param files
	 * @return base64 strings
	 */
	public static Vector<String> getBase64FromFiles(Vector<String> files){
		long startTime = System.currentTimeMillis();
		Log.d(OnDemandUtilityConstants.TAG,"Fetching the file using java base64 util start time:"+startTime);
		Vector<String> base64Strings = new Vector<String>();
		// Each path gives one string in input order, and an unreadable file gives an empty string
		// instead of aborting the batch.
		for (String file : files) {
			String base64 = BlobFileUtils.toString(file);
			base64Strings.add(base64);
		}
		Log.d(OnDemandUtilityConstants.TAG,"Fetching the file using java base64 util End time:"+(System.currentTimeMillis()-startTime));
		return base64Strings;
	}

	public static boolean deleteAllBinaryFiles(){
		String directoryPath = getDirectoryPath();
		File files[] = new File(directoryPath).listFiles();
		boolean result = true;
		// listFiles returns null when the blobs directory does not exist
		if(files == null) {
			return result;
		}
		// Every entry in the blobs directory is deleted, not only the "_binary" files. The loop
		// stops at the first failed deletion and returns false, leaving the remaining files in
		// place.
		for(File file : files){
			result = file.delete();
			if(!result) {
				Log.d(OnDemandUtilityConstants.TAG,"BlobStoreUtil.deleteOnReset Error in deleting file "+file);
				break;
			}
		}
		return result;
	}
}
