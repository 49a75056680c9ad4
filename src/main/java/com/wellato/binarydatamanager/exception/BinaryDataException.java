/*
 * Carries a binary-operation error code and message through the task framework's BaseException,
 * together with the id of the blob that failed, which toString appends to the base description.
 */
package com.wellato.binarydatamanager.exception;

import com.wellato.TaskFramework.Exceptions.BaseException;

public class BinaryDataException extends BaseException{

	private static final long serialVersionUID = 1501716156365411313L;

	private String blobId;

	public BinaryDataException(int errorCode, String errorMessage, String blobId) {
		super(errorCode, errorMessage);
		this.blobId = blobId;
	}

	public BinaryDataException(int errorCode, String errorMessage, Throwable throwable, String blobId){
		super(errorCode, errorMessage, throwable);
		this.blobId = blobId;
	}

	@Override
	public String toString(){
		// For example, a base text of "X" with blob id "B1" gives "X caused for blob id B1"; a
		// null blobId prints as "null".
		return String.format("%s caused for blob id %s", super.toString(),blobId);
	}
}
