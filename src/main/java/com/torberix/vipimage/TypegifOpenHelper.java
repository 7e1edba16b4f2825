package com.torberix.vipimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Decoded pixels live in a buffer (an int per pixel, ARGB, row-major). buffHandle 0 means there is
 * no buffer, and the readers then return 0. A pixel is blank when it is near the background colour,
 * the most frequent colour on the image's border.
 */
public class TypegifOpenHelper {
	private int height;
	private int width;
	private long buffHandle=0;
	private int[] pixels;
	private int bgColor;
	private long loadgifjni(String file) {
		// BitmapFactory decodes the first frame of a GIF
		return loadjpg(file) ? buffHandle : 0;
	}
	public TypegifOpenHelper(String path){
		if(buffHandle!=0)
		{
			long buff=buffHandle;
			buffHandle=0;
			dofree(buff);
		}
		// Paths containing ".gif" anywhere, in any case, try the GIF decoder first and fall
		// back to BitmapFactory on zero width or height. Other paths try BitmapFactory first.
		if(path.toLowerCase().trim().contains(".gif")){
			buffHandle=loadgifjni(path);
			int width=getWidth();
			int hight=getHight();
			if(width==0||hight==0){
				// The unusable buffer is freed before the fallback.
				if(buffHandle!=0)
				{
					long buff=buffHandle;
					buffHandle=0;
					dofree(buff);
				}
				loadjpg(path);
			}
		}else {
			if(!loadjpg(path)){
				buffHandle=loadgifjni(path);
			}
		}
	}

	/**
	 * Copies the bitmap row by row; row i lands at offset width*i, giving width*height ints in
	 * row-major order. Returns false only when decoding yields null.
	 */
	private boolean loadjpg(String path) {
		Bitmap bitmap=getImageFromSdcard(path);
		int width;
		int hight;
		if(bitmap==null){
			return false;
		}else {
			width=bitmap.getWidth();
			hight=bitmap.getHeight();
			buffHandle=initPixels(width,hight);
			int[]tmpData=new int[width];
			for(int i=0; i<hight; i++){
				bitmap.getPixels(tmpData, 0, width, 0, i, width, 1);
				setPixles(buffHandle, width*i, tmpData, width);
			}
			bitmap.recycle();
			bgColor=getBgColor(buffHandle);
			return true;
		}		
	}
	private void setPixles(long buff,int offset,int[]buffer,int length){
		System.arraycopy(buffer, 0, pixels, offset, length);
	}
	private long initPixels(int width,int hight){
		this.width=width;
		this.height=hight;
		pixels=new int[width*hight];
		return 1;
	}
	/**
	 * The handle is cleared before freeing, so readers see 0 afterwards.
	 */
	public synchronized void dopause(){
		if(buffHandle!=0)
		{
			long buff=buffHandle;
			buffHandle=0;
			dofree(buff);
		}
	}
	private void dofree(long buff) {
		if(buff!=0){
			freePixels(buff);
		}
	}
	private void freePixels(long buff){
		pixels=null;
		width=0;
		height=0;
	}
	public int getWidth(){
		return buffHandle==0?0:getWidth(buffHandle);
	}
	public int getHight(){
		return buffHandle==0?0:getHight(buffHandle);
	}
	private int getHight(long buff){
		return height;
	}
	public int getPixels(int pos){
		return buffHandle==0?0:getPixelsJNI(buffHandle, pos);
	}
	private int getPixelsJNI(long buff,int pos){
		return pos<0||pos>=pixels.length?0:pixels[pos];
	}
	private int getWidth(long buff){
		return width;
	}
	/**
	 * Unlike the other readers, this passes the handle through even when it is 0.
	 */
	public void getPixels(int[]dst,int offset,int size){
		getPixelsBuffJNI(buffHandle, dst, offset, size);
	}
	private void getPixelsBuffJNI(long buff,int[]dst,int offset,int size){
		if(buff!=0){
			System.arraycopy(pixels, offset, dst, 0, size);
		}
	}
	private boolean isBlank(int pix){
		return Math.abs(((pix>>16)&0xff)-((bgColor>>16)&0xff))<=32
				&&Math.abs(((pix>>8)&0xff)-((bgColor>>8)&0xff))<=32
				&&Math.abs((pix&0xff)-(bgColor&0xff))<=32;
	}
	public int getBlankCol(int col,int top,int type){
		return buffHandle==0?0:isBlankCol(buffHandle, col, top, type);
	}
	/**
	 * Counts the pixels of column col, rows top..top+rows-1, that are not blank: 0 means a blank
	 * column.
	 */
	private int isBlankCol(long buff,int col,int top,int rows){
		int count=0;
		int end=Math.min(top+rows, height);
		for(int y=Math.max(top, 0); y<end; y++){
			if(!isBlank(pixels[y*width+col])){
				count++;
			}
		}
		return count;
	}
	public int parserRowHeadBlank(int type,boolean all){
		int isall=all?1:0;
		return buffHandle==0?0:getRowHeadBlank(buffHandle, type, isall);
	}
	/**
	 * Blank pixels before the first ink of row row (at least 1 for a row with ink); 0 for a blank
	 * row.
	 */
	private int getRowHeadBlank(long buff,int row,int all){
		int base=row*width;
		for(int x=0; x<width; x++){
			if(!isBlank(pixels[base+x])){
				return x>0?x:1;
			}
		}
		return 0;
	}
	public void getRect(int[]dst,int type,int left,int top,int bottom){
		if(buffHandle!=0)
			getRectJni(buffHandle, dst, type, left, top, bottom);
	}
	/**
	 * Copies the rect at left,top of cols x rows pixels into dst, rows packed back to back.
	 */
	private void getRectJni(long buff,int[]dst,int left,int top,int cols,int rows){
		for(int i=0; i<rows&&top+i<height; i++){
			System.arraycopy(pixels, (top+i)*width+left, dst, i*cols, Math.min(cols, width-left));
		}
	}
	private int getBgColor(long buff){
		java.util.HashMap<Integer,Integer> counts=new java.util.HashMap<Integer,Integer>();
		int best=0;
		int bestCount=0;
		for(int i=0; i<pixels.length; i++){
			int x=i%width;
			int y=i/width;
			if(x!=0&&x!=width-1&&y!=0&&y!=height-1){
				// only the border: jump to the last column of this row
				i=y*width+width-2;
				continue;
			}
			Integer c=counts.get(pixels[i]);
			int n=c==null?1:c+1;
			counts.put(pixels[i], n);
			if(n>bestCount){
				bestCount=n;
				best=pixels[i];
			}
		}
		return best;
	}
	//load Jpg
	  private Bitmap getImageFromSdcard(String imagePath) {  
	        // The sample size doubles until the ARGB_8888 estimate fits a quarter of the max heap.
	        // Example: 4000x3000 is 48,000,000 bytes; with a 64MB limit (16,777,216 allowed),
	        // scale 2 gives 12,000,000, which fits.
	        Bitmap bitmap = null;  
	        File file = new File(imagePath);
	        if(file.exists()&&!file.isDirectory()){  
	            //用来缩放创建位图的图片缩放比例  
	            int scale = 1;     
	            //设置Opitons只解码图片的边框，为了快速得到原始图片的尺寸  
	            BitmapFactory.Options options = new BitmapFactory.Options();  
	            options.inJustDecodeBounds = true;  
	            try {  
	                //将本地图片读成输入流  
	                FileInputStream fileInputStream = new FileInputStream(file);  
	                //解码输入流中的图片边框，并保存到options中  
	                BitmapFactory.decodeStream(fileInputStream, null, options);  
	                //关闭输入流  
	                fileInputStream.close();  
	            } catch (IOException e) {  
	            }  
	            //取最大堆内存的25%作为图片内存上限  
	            int availMemory = (int) (Runtime.getRuntime().maxMemory() / 100L * 25L);  
	            //得到当前图片所占内存（ARGB_8888 模式下，即每个像素占4bytes内存)  
	            double curMemory = options.outWidth/scale *(options.outHeight/scale) * 4;  
	            //匹配图片合适的缩放比例  
	            while(curMemory>availMemory){  
	                scale*=2;  
	                curMemory = (options.outWidth/scale)*(options.outHeight/scale)*4;
	            }  
	            //创建Options，根据当前图片合的适缩放比例创建适配的图片  
	            BitmapFactory.Options newOptions = new BitmapFactory.Options();  
	            newOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;  
	            newOptions.inJustDecodeBounds = false;  
	            newOptions.inSampleSize = scale;//设置缩放比例  
	            newOptions.inPurgeable = true;  
	            newOptions.inInputShareable = true;  
	            try {  
	                //生产位图  
	                FileInputStream fileInputStream = new FileInputStream(file);    
	                bitmap = BitmapFactory.decodeStream(fileInputStream, null, newOptions);  
	                fileInputStream.close();  
	            } catch (IOException e) {  
	            } 
	        }  
	        //将生产的图片返回  
	        return bitmap;  
	    } 

}
