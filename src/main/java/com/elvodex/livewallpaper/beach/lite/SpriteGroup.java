/*
 * Keeps an ordered list of sprites used as clouds. Drawing, sorting and atlas assignment cast the
 * elements to Cloud, so any element reached by those calls must be a Cloud. Sorting is by
 * ascending cloud size, and the list is sorted again whenever a cloud reports a reset through the
 * listener callback. Surface-change and resume calls are forwarded to each element in list order.
 */
package com.elvodex.livewallpaper.beach.lite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.microedition.khronos.opengles.GL10;

/**
 * A simple group of sprites backed by an ArrayList, sortable by cloud size.
 */
@SuppressWarnings("unchecked")
public class SpriteGroup implements Cloud.ICloudListener {
	
	private int childrenSize;
	private ArrayList<?> children = new ArrayList();
	
	public SpriteGroup() {
		
	}
	
	
	/**
	 * Draws the first pSize elements in list order; a pSize larger than size() throws
	 * IndexOutOfBoundsException.
	 */
	public void draw(final GL10 gl, int pSize) {
		for (int i=0; i<pSize; i++) {
			((Cloud)children.get(i)).draw(gl);
		}
	}
	
	public static final CloudLayerComparator CLOUD_LAYER_COMPARATOR  = new CloudLayerComparator();
	public static class CloudLayerComparator implements Comparator<Cloud> {
		@Override
		public final int compare(final Cloud a, final Cloud b) {
				// Compares with ±1 rather than subtraction; equal sizes give 0, and the stable
				// Collections.sort keeps their insertion order.
				return (a.getCloudSize() < b.getCloudSize()) ? -1 :
						(a.getCloudSize() > b.getCloudSize()) ? 1 : 
						0;
		}
	}
	
	public void release() {
		for (Sprite cloud : ((ArrayList<Sprite>)children)) {
			
		}
	}
	
	
	
	
	
	
	
	
	public void add(int location, Sprite object) {
		((ArrayList<Sprite>)children).add(location, object);
	}


	public boolean add(Sprite object) {
		return ((ArrayList<Sprite>)children).add(object);
	}


	public void clear() {
		children.clear();
	}

	public Sprite get(int location) {
		return ((ArrayList<Sprite>)children).get(location);
	}
	
	
	public Sprite remove(GL10 gl, int location) {
			// Removes by position, and the elements after it shift down.
			return ((ArrayList<Sprite>)children).remove(location);
	}

	public boolean remove(Object object) {
		// Removes the first element equal to object and reports whether one was found.
		return children.remove(object);
	}


	public int size() {
		return children.size();
	}


	public void sort() {
		Collections.sort((ArrayList<Cloud>)children, CLOUD_LAYER_COMPARATOR);
	}
	
	
	
	

	public void setTextureAtlasId(TextureAtlas mCloudTextureAtlas) {
		for (Cloud cloud : (ArrayList<Cloud>)children) {
			cloud.setTextureAtlasId(mCloudTextureAtlas);
		}
	}


	public void onSurfaceChanged(GL10 gl, int width, int height) {
		for (Sprite cloud : (ArrayList<Sprite>)children) {
			cloud.onSurfaceChanged(gl, width, height);
		}
	}


	public void onResumeCallback() {
		for (Sprite cloud : (ArrayList<Sprite>)children) {
			cloud.onResumeCallback();
		}
	}


	@Override
	public void onReset() {
		// Sorts again on every reset, so the draw order follows the current cloud sizes.
		sort();
	}

}
