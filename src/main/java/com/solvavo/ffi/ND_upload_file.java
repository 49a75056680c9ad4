/*
 * Exposes four methods under the "upload.file" namespace. execute picks one by its index in
 * methods and checks the argument count, and it turns null or LuaNil.nil into a Java null. It then
 * calls a static UploadFile method and wraps its string result as {result, 0.0}. A wrong argument
 * count gets {100.0, "Invalid Params"} instead.
 */
package com.solvavo.ffi;

import com.solvavo.api.TableLib;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import nec.truetech.com.uploadfile.UploadFile;

public class ND_upload_file extends JSLibrary {
	/**
	 * The position of each name is the methodIndex that execute switches on, so reordering this
	 * array remaps the calls.
	 */
	String[] methods = { "uploadFile", "uploadAll", "getData", "getDataFile" }; 
	
	/* Exposed Methods */
	public static final String uploadFile = "uploadFile";
	public static final String uploadAll = "uploadAll";
	public static final String getData = "getData";
	public static final String getDataFile = "getDataFile";
	
	Library[] libs = null; 

	@Override
	public Library[] getClasses() {
		// There are no nested classes; a new empty array replaces libs on every call.
		libs = new Library[0]; 
		return libs; 
	}

	@Override
	public Object[] execute(int methodIndex, Object[] params) {
		int paramLength = params.length; 
		Object[] retVal = null;
		
		switch(methodIndex){
			case 0: 
				if( paramLength != 1 ) {
					// Error results put the code first and the message second, unlike success
					// results, which put the value first and 0.0 second.
					return new Object[] { new Double(100) , ("Invalid Params" )}; 
				}
				// A non-null argument that is not a String throws ClassCastException here; nothing
				// checks its type first.
				String filepath = (params[0] != null && params[0] != LuaNil.nil) ? (String)params[0] : null; 
				retVal = uploadFile( filepath ); 
				break; 
			case 1: 
				if( paramLength != 2 ) {
					return new Object[] { new Double(100) , ("Invalid Params" )}; 
				}
				// Both tables are optional; each is turned into a Java list by
				// TableLib.convertToList before upload.
				LuaTable filelist = (params[0] != null && params[0] != LuaNil.nil) ? (LuaTable)params[0] : null; 
				LuaTable formdata = (params[1] != null && params[1] != LuaNil.nil) ? (LuaTable)params[1] : null; 
				retVal = uploadAll( filelist, formdata);
				break; 
			case 2:
				if( paramLength != 1 ) {
					return new Object[] { new Double(100) , ("Invalid Params" )}; 
				}
				String filename = (params[0] != null && params[0] != LuaNil.nil) ? (String)params[0] : null; 
				retVal = getData(filename );
				break; 
			case 3:
				if( paramLength != 1 ) {
					return new Object[] { new Double(100) , ("Invalid Params" )}; 
				}
				String foldername = (params[0] != null && params[0] != LuaNil.nil) ? (String)params[0] : null; 
				retVal = getDataFile(foldername );
				break; 
			// An unknown index falls through and returns null, not an error pair.
			default: 
		}

		return retVal;
	}

	@Override
	public String[] getMethods() {
		return methods;
	}
	
	public final Object[] uploadFile( String filepath ) { 
		String value = UploadFile.getFile( filepath); 
		return new Object[] { value, new Double(0)};
	}
	
	public final Object[] uploadAll( LuaTable filelist, LuaTable formdata ) { 
		String val = UploadFile.uploadFiles( TableLib.convertToList( filelist ), TableLib.convertToList( formdata )); 
		return new Object[] { val, new Double(0)};
	}
	
	public final Object[] getData( String filename ) { 
		String val = UploadFile.downloadVideo( filename); 
		return new Object[] { val, new Double(0)};
	}
	
	public final Object[] getDataFile( String foldername ) { 
		String val = UploadFile.downloadVideo(foldername ); 
		return new Object[] { val, new Double(0)};
	}

	@Override
	public String getNameSpace() { 
		return "upload.file";
	}
}
