/*
 * Exposes one method, getlink, under the "callsharelink" namespace. It passes a uid string, with
 * null or LuaNil.nil turned into null, to ShareFFI.sharelink and returns {link, 0.0}. Any argument
 * count other than 1 returns {100.0, "Invalid Params"}.
 */
package com.solvavo.ffi;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.truetech.ffi.ShareFFI;

public class N_callsharelink extends JSLibrary {
	String[] methods = { "getlink" }; 
	
	/* Exposed Methods */
	public static final String getlink = "getlink";
	
	Library[] libs = null; 

	@Override
	public Library[] getClasses() {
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
					return new Object[] { new Double(100) , ("Invalid Params" )}; 
				}
				// A non-null uid that is not a String throws ClassCastException.
				String uid = ( params[0] != null && params[0] != LuaNil.nil ) ? (String)params[0] : null; 
				retVal = getlink( uid ); 
				break; 
			// Any index other than 0 returns null.
			default: 
		}
		return retVal;
	}

	@Override
	public String[] getMethods() {
		return methods;
	}
	
	public final Object[] getlink( String uid ) {
		String val = ShareFFI.sharelink( uid );
		return new Object[] { val, new Double(0)};
	}

	//This function returns the namespace of the library.
	@Override
	public String getNameSpace() { 
		return "callsharelink";
	}
}
