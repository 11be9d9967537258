/*
 * Loads a drawable by resource id from the resources of the held context.
 */
package com.beldetec.main.unit;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class DrawableMatrix {

	Context context;
	
	public DrawableMatrix(Context context){
		this.context =context;
	}
	
	
	public Drawable setDrawable(int res,float matrix){
		Drawable drawable = context.getResources().getDrawable(res) ; 
		return drawable;
	}
}
