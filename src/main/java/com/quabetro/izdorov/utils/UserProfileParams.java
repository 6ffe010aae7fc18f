/*
 * Stores profile values as an ordered list of type and text pairs that are read back by position.
 * The constructor always puts the NAME entry first, and duplicate types are kept.
 */
package com.quabetro.izdorov.utils;

import com.quabetro.izdorov.model.enums.ProfileType;

import java.util.ArrayList;
import java.util.List;

//класс для хранения списка параметров профиля пользователя
public class UserProfileParams {
	
	private List<UserParam> params = new ArrayList<UserParam>();

	private class UserParam {
		ProfileType key;
		String value;
		UserParam(ProfileType k,String v){
			key = k;
			// new String(v) throws NullPointerException for a null value, so every value passed in
			// must be non-null.
			value = new String(v);
		}
	}

    public UserProfileParams(String name){
		params.add(new UserParam(ProfileType.NAME, name));
	}
	
	public  void addParam(ProfileType type, String value){
		params.add(new UserParam(type, value));
	}
	
	public int size (){
		return params.size();
	}
	
	public ProfileType getKey(int pos){
		return params.get(pos).key;
	}

	public String getValue(int pos){
		return params.get(pos).value;
	}
	
}
