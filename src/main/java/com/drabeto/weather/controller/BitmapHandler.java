/*
 * Renders text into bitmaps and tints drawable resources by a colour. getFromFile returns a PNG
 * from a cache directory on external storage if one exists; otherwise saveColoredImages tints the
 * resource and writes the file. deleteCache empties that directory.
 */
package com.drabeto.weather.controller;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

public class BitmapHandler
{
	private static final String cachePath = Environment.getExternalStorageDirectory()+"/DrabetoNET/Cache/";

	/**
	 * Deletes only the entries directly in the cache directory; File.delete fails on a non-empty
	 * subdirectory.
	 */
	public static void deleteCache()
	{
		try
		{
			File dir = new File(cachePath);
			if (dir.exists() && dir.isDirectory() )
			{
				String[] children = dir.list();
				for (int i = 0; i < children.length; i++) 
				{
				    new File(dir, children[i]).delete();
				}				
			}
			System.gc();
		}
		catch(Exception ex)
		{
			Log.e("deleteCache",  "",ex);
		}
	}
	
	/**
	 * The font size is scaled by AppUtil.getFontScale, and Helvetica.ttf is used if the named font
	 * can't be loaded. The bitmap is the measured text bounds plus padding: at scale 1.0 it is
	 * 18+width+20 wide and 24+height tall. Any exception is logged and null is returned.
	 */
	public Bitmap buildImage(String textToDraw,String fontName, int textColor, 
			int shadowColor, int shadowBlur, int shadowX, int shadowY, int fontSize, boolean isBold)
	{
		Bitmap myBitmap=null;
		try
		{
			int _fontSize = (int)(fontSize*AppUtil.getFontScale());
			Paint myPaint = new Paint();
			Typeface  font=null;

			try{font = Typefaces.get(fontName);}catch(Exception ex){}
			if(font==null)
				font = Typefaces.get("Helvetica.ttf"); 
			myPaint.setAntiAlias(true);
			myPaint.setTypeface(font);
			myPaint.setColor(textColor);
			myPaint.setTextSize(_fontSize);
			myPaint.setTextAlign(Align.LEFT);
			myPaint.setFakeBoldText(isBold);
			myPaint.setShadowLayer(shadowBlur, shadowX, shadowY, shadowColor); 
			Rect bounds = new Rect();
			
			int occupideWidth = (int) (18f*AppUtil.getFontScale());
			int occupideHeight = (int) (24f*AppUtil.getFontScale());		
			myPaint.getTextBounds(textToDraw, 0, textToDraw.length(), bounds);		    
		    myBitmap = Bitmap.createBitmap(occupideWidth+bounds.width()+20, (occupideHeight + bounds.height()), Config.ARGB_8888);
		    
		 	Canvas myCanvas = new Canvas(myBitmap);
		 	// Baseline below the top: bounds.bottom plus the text height plus half the vertical
		 	// padding. At scale 1 with bounds height 30 and bottom 8, that is 38+12=50 in a
		 	// 54-pixel-tall bitmap. Kaushanscript fonts leave out the half padding.
		 	float bmpY = bounds.bottom+bounds.height();
			float p = occupideHeight/2;
			float value = bmpY+p;
			if(fontName.toLowerCase(Locale.ENGLISH).contains("kaushanscript"))
				value = bounds.bottom+bounds.height();

			myCanvas.drawText(textToDraw, bounds.left, value, myPaint);	
		 	myCanvas.setDensity(0);
		}
		catch(Exception ex)
		{
			Log.e("buildImage", "", ex);
			myBitmap=null;
		}
		return myBitmap;
	}
	
	/**
	 * Each RGB channel is scaled by the colour's component divided by 255, and alpha is kept. For
	 * colour 0xFF8000, r=1, g≈0.502 and b=0, so white pixels become orange and blue is dropped.
	 */
	public Bitmap coloredImage(int imgRes,int color)
	{		
		Options options = new Options();
		options.inSampleSize = 1;            	
    	Bitmap bmpTemp = BitmapFactory.decodeResource(AppRef.getContext().getResources(), imgRes, options);		
		
		float r = Color.red(color)/255f;
		float g = Color.green(color)/255f;
		float b = Color.blue(color)/255f;
		float[] values = new float[]
		                 {
								r, 0, 0, 0, 0,
								0, g, 0, 0, 0,
								0, 0, b, 0, 0,
								0, 0, 0, 1, 0,
							};		
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		matrix.set(values);
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
		Paint paint = new Paint();
		paint.setColorFilter(filter);
        // Canvas needs a mutable bitmap, so the decoded one is copied and then recycled. The copy
        // is drawn onto itself through the filter, which tints it in place.
        Bitmap bitmap = bmpTemp.copy(Bitmap.Config.ARGB_8888, true);
        bmpTemp.recycle();
        Canvas canvas = new Canvas(bitmap);
        canvas.setDensity(0);
        canvas.drawBitmap(bitmap, 0, 0, paint);        
		return bitmap;
	}
	
	/**
	 * The file name alone picks the cached file; imgRes and color are used only when no file
	 * exists.
	 */
	public Bitmap getFromFile(String filename,int imgRes,int color)
	{
		try
		{
			Bitmap myBitmap=null;
			File file = new File(cachePath+filename);
			if (file.exists())
			      myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());				    
			else
			{
				myBitmap = saveColoredImages(filename,imgRes,color);
			}
			System.gc();
			return myBitmap;
		}
		catch(Exception ex)
		{
			Log.e("getFromFile",  "",ex);
			return null;
		}
	}
	
	/**
	 * Tints the image the same way as coloredImage, then writes it as a PNG. If the write fails,
	 * the error is logged and the tinted bitmap is still returned; any earlier failure returns
	 * null.
	 */
	public Bitmap saveColoredImages(String filename,int imgRes,int color)
	{
		try
		{
			Options options = new Options();
			options.inSampleSize = 1;            	
	    	Bitmap bmpTemp = BitmapFactory.decodeResource(AppRef.getContext().getResources(), imgRes, options);		
			
			float r = Color.red(color)/255f;
			float g = Color.green(color)/255f;
			float b = Color.blue(color)/255f;
			float[] values = new float[]
			                 {
									r, 0, 0, 0, 0,
									0, g, 0, 0, 0,
									0, 0, b, 0, 0,
									0, 0, 0, 1, 0,
								};		
			ColorMatrix matrix = new ColorMatrix();
			matrix.setSaturation(0);
			matrix.set(values);
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
			Paint paint = new Paint();
			paint.setColorFilter(filter);
	        Bitmap bitmap = bmpTemp.copy(Bitmap.Config.ARGB_8888, true);
	        bmpTemp.recycle();
	        Canvas canvas = new Canvas(bitmap);
	        canvas.setDensity(0);
	        canvas.drawBitmap(bitmap, 0, 0, paint);
	        try
	        {
	        	File dir = new File(cachePath);
	        	// Writes only when the directory already exists or mkdirs manages to create it.
	        	if(!dir.exists()? dir.mkdirs() : true)
	        	{
	        		FileOutputStream fos;
	        		fos = new FileOutputStream(cachePath+filename);		        					           					        					
	        		// PNG is lossless, so the quality value of 100 is ignored for this format.
	        		bitmap.compress(CompressFormat.PNG, 100, fos);		        					
	        		fos.flush();
	        		fos.close();
	        		System.gc();
	        	}
	        }
	        catch(Exception ex)
	        {
	        	Log.e("saveColoredImages",  "",ex);
	        }
			return bitmap;
		}
		catch(Exception ex)
		{
			return null;
		}
	}
}
