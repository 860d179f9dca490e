package com.dorvira.model.io;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object of this class contains all details of response received from the server
 */
public class ServerResponse {
	
	final String mResponseBody;
	final int mStatusCode;
	private final String mRequest;
	long mTotalPages;
	long mTotalObjects;
	long mThisPage;		
	long mMaxAge;
	boolean mMustRevalidate;
	
	public enum Type {JSONOBJECT, JSONARRAY, STRING, UNKNOWN};
	Type mType;

	/**
	 * The new body is one string field of src's JSON object. If src is not a JSON object or lacks
	 * the field, the body is empty. Paging and cache fields are not copied and stay zero.
	 */
	public ServerResponse (ServerResponse src, String field) {
		this.mStatusCode = src.mStatusCode;
		this.mRequest = src.mRequest;
		
		String fieldValue = "";
		try {
			fieldValue = src.jsonObject().getString(field);
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Assigned in finally so the final field is set on both the success and the failure
			// path.
			mResponseBody = fieldValue;
		}
	}
	
	public ServerResponse (String request, int statuscode, String responseBody){
		this.mRequest = request;		
		this.mStatusCode = statuscode;
		this.mResponseBody = responseBody;
	}	
	
	//a getter method which gets the type of the response
	public Type type(){
		return mType;
	}
	
	public JSONObject jsonObject() throws JSONException {
		// Parses the body again on every call and throws if it is not a JSON object.
		return new JSONObject(mResponseBody);
	}
	
	//parses the response body as a JSON array
	public JSONArray jsonArray() throws JSONException {
		return new JSONArray(mResponseBody);
	}
	
	//a getter method which gets the response object of String type
	public String body(){		
		return mResponseBody;
	}
		
	//a getter method which gets the request for a particular response
	public String request(){
		return mRequest;
	}
	
	public long maxAge() { return mMaxAge; };
	
	public boolean mustRevalidate() { return mMustRevalidate; };
	
	@Override
	public String toString() {
		return mStatusCode + " : " + mResponseBody;
	}
}
