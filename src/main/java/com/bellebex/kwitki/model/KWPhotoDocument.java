/*
 * Models one photo document: an id, the owning user, a path and an ordered in-memory list of photo
 * paths. Instance methods add, look up and remove paths. Removal also deletes the matching
 * temp-document row through the shared MySQLiteHelper instance, so the database and the list
 * shrink together. Static helpers load or clear a document's temp pictures by id through the same
 * helper.
 */
package com.bellebex.kwitki.model;

import android.content.Context;

import com.bellebex.kwitki.data.MySQLiteHelper;

import java.io.File;
import java.util.LinkedList;

public class KWPhotoDocument {

	private String document_id;
	private long user_id;
	private String path;
	private int is_finished;
	
	
	/**
	 * Keeps insertion order and allows duplicate paths. It is never reassigned, so it is never
	 * null.
	 */
	private LinkedList<String> photos = new LinkedList<String>();
	
	
	public KWPhotoDocument( String document_id, long user_id, String path) {
		this.document_id = document_id;
		this.user_id = user_id;
		this.path = path;
	}
	
	
	public void addPhoto(String path){
		photos.add(path);
	}
	
	
	public void loadPhoto(String path){
		photos.add(path);
	}
	
	
	public String getPhotos(int pos){
		// An out-of-range position returns null instead of throwing. With two photos, positions 2
		// and -1 both give null.
		return (pos>=photos.size() || pos<0) ? null : photos.get(pos);
	}

	
	public String getLastPhoto(){
		return (photos==null || photos.size()<=0) ? null : photos.getLast();
	}
	
	
	
	public boolean hasPhotoWithPath(String photoPath){
		for(String s_temp : photos){
			if(s_temp.equals(photoPath)) return true;
		}
		return false;
	}
	
	
	public void removePhoto(String path, Context context){
		MySQLiteHelper database = MySQLiteHelper.getInstance(context);
		database.removePhotoFromTempDocument(path);
		// LinkedList.remove(Object) drops only the first equal path, so a duplicate stays in the
		// list.
		photos.remove(path);
	}
	
	
	
	public int getSize(){
		return photos.size();
	}
	
	
	public String getPath(){
		return path;
	}

	public String getDocument_id() {
		return document_id;
	}


	public long getUser_id() {
		return user_id;
	}
	
	
	public void removeDocument(Context context){
		
		// The loop stops only when the list is empty, since each call removes the current first
		// path. The counter i does not affect termination.
		for(int i=0;photos.size()>0;i++){
			removePhoto(photos.getFirst(), context);
		}
	}
	
	
	
	
	public static boolean checkIfExistsUnfinishedDocument(Context context){
		return false;
	}
	
	
	
	public static boolean checkIfExistsUnfinishedDocumentForUser(Context context, String user_login){
		return false;
	}
	
	
	
	public void removeFileonly(Context context){
	
		for(int i=0;photos.size()>0;i++){
			removePhoto(photos.getFirst(), context);
		}
	}

	
	public void removeFile(String photopath, Context context){
		// only delete files that live in the app's own storage
		if(photopath.contains("com.bellebex.kwitki")) {
			File f = new File(photopath);
			f.delete();
		}
	}
	
	
	
	public static boolean checkIfExistsDocumentsToSend(Context context){
		return false;
	}
	
	
	public static KWPhotoDocument getUnfinishedDocumentForUser(Context context, String user_login){
		return null;
	}
	
	
	
	
	public static KWPhotoDocument loadPhotoDocumentWithId(Context context, String docid){
		
		MySQLiteHelper dataBase = MySQLiteHelper.getInstance(context);
		return dataBase.getDocumentWithAllTempPicturesForDocumentID(docid);
	}
	
	
	
	public static void deletePhotoDocumentFromTemp(Context context, String docid){
		
		MySQLiteHelper dataBase = MySQLiteHelper.getInstance(context);
		dataBase.deleteAllTempPicturesForDocumentID(docid);
	}
	
	
	public int getIs_finished() {
		return is_finished;
	}
	
	
	public void setIs_finished(int finished){
		this.is_finished = finished;
	}
	
	
	

}
