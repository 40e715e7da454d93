/*
 * Writes timestamped log lines to a single file named at init time, on external storage when it is
 * mounted and has room, otherwise in the app's private files directory. init must run first: it
 * stores the context and file name and sets the two write flags and paths that writeLog reads.
 * writeLog checks the level and text, picks the branch from those flags, and starts the file over
 * once it grows past a size cap. The internal branch goes through create and write, which use the
 * context's private file API rather than a plain path.
 */
package JALDAZA;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class LogManager {
	private final static String LOG_TAG = "WriteLog";
	/**
	 * Also the least free space external storage needs at init, so the same number caps the file
	 * and gates the card.
	 */
	private final static int MAX_FILE_LENGTH = 5 * 1024 * 1024; //允许值5M
 	// 是否可以对SD卡进行读写操作
	private static boolean sdCardCanWrite;
	private static boolean LocalCanWrite;
	private static String pathOfSDCard;
	private static String LocalFilePath;
	private static long LocalSpace;
	private static Context context;
	public static String FILE_NAME;
	
	private LogManager() {
		
	}
	 /** 返回手机内部存储卡可用容量（剩余空间） **/  
    public static long getAvailableInternalMemorySize() { 
    	
        File path = Environment.getDataDirectory();  
        Log.d(LOG_TAG, "path="+path.getPath());
        StatFs stat = new StatFs(path.getPath());  
        long blockSize = stat.getBlockSize();  
        long availableBlocks = stat.getAvailableBlocks();  
      
        return availableBlocks * blockSize;  
    }  
	public static void init(Context context,String filename){
		LogManager.context=context;
		FILE_NAME=filename;
		// 首先判断外部存储设备是否存在并且可读写
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			sdCardCanWrite = true;
			LocalCanWrite = false;
			Log.d(LOG_TAG, "SD卡已挂在，并且可以读写");
		}
		else{
			sdCardCanWrite = false;
			LocalCanWrite = true;
			Log.d(LOG_TAG, "SD卡不存在");
		}
		if(sdCardCanWrite){
			pathOfSDCard = Environment.getExternalStorageDirectory().getAbsolutePath();	//SD卡路径
			Log.d(LOG_TAG, "SD卡路径为："+pathOfSDCard);
		}
		/****************** 判断存储空间是否足够 **********************/
		// 外部
		if(sdCardCanWrite){
			// 根据路径获得文件系统对象
			StatFs fsFileSystem = new StatFs(pathOfSDCard);
			// 获得空闲块的个数
			long availableBlocks = fsFileSystem.getAvailableBlocks();
			// 获得一块的大小
			long blockSize = fsFileSystem.getBlockSize();
			// 计算剩余容量, 以字节为单位(byte)
			long size = availableBlocks * blockSize;
			Log.d(LOG_TAG, "SD卡剩余容量（byte）："+size);
			if(size<MAX_FILE_LENGTH){
				sdCardCanWrite = false;
				Log.d(LOG_TAG, "SD卡剩余容量过小，停止写日志。");
			}
		}
		// 内部
		else{
			
			LocalSpace=getAvailableInternalMemorySize();
			Log.d(LOG_TAG, "手机内存剩余容量为："+LocalSpace);
			LocalFilePath = LogManager.context.getFilesDir().getAbsolutePath();
			Log.d(LOG_TAG, "手机内存日志文件路径："+LocalFilePath);
			// Internal storage needs only 1 MB free, less than the 5 MB the card needs.
			if(LocalSpace < 1024*1024){//留1M空间
				Log.d(LOG_TAG, "手机内存剩余容量过小，停止写日志。");
				LocalCanWrite = false;
			}
		}
	}
	/**
	 * Returns false for an unknown level or empty text. Each line has the form level, "--", the
	 * GMT date, then the text. The internal branch returns true even when the write fails.
	 */
	public static boolean writeLog(String l, String c){
		boolean ret = false;
		// Only the five single-letter levels V, D, I, W and E pass; anything else returns false.
		if(l.equals("V") || l.equals("D") || l.equals("I") || l.equals("W") || l.equals("E")) {}
		else return ret;
		if(c.length()==0)
			return false;
		// SD卡内
		if(sdCardCanWrite){
			File file = new File(pathOfSDCard+File.separator+FILE_NAME);
			String path = pathOfSDCard+File.separator+FILE_NAME;
			boolean flg = false;
			// Finds the last '/' by scanning from the end and creates the parent folders. For
			// "/sdcard/logs/app.txt" this gives "/sdcard/logs".
			if(!file.exists()){
				int len = path.length();
				int i = 0;
				int x = 0;
				for(;i<len;i++){
					int indx = len-i-1;
					String c1=path.substring(indx, len-i);
					if(c1.equals("/")){
						x = len-i-1;
						break;
					}
				}
				String a=path.substring(0, x);
				new File(a).mkdirs();
				flg=true;
			}else{
				try{
					// A file over 5 MB is deleted, and FileWriter in append mode then makes a new
					// one, so the log restarts.
					if(file.length() > MAX_FILE_LENGTH){
						file.delete();
					}
					flg = true;
				}catch(Exception e){
					e.printStackTrace();
				}
					
			}
			FileWriter fw = null;
			try{
				fw = new FileWriter(pathOfSDCard+File.separator+FILE_NAME, true);
				Calendar calendar = Calendar.getInstance();
				Date date = calendar.getTime();
				fw.write(l+"--"+date.toGMTString()+c+"\n");
				fw.close();
				ret = flg;
			}catch(IOException e){
				e.printStackTrace();
			}finally{
				if(fw != null){
					try{
						fw.close();
					}catch(IOException e){
						e.printStackTrace();
					}
				}
			}
		}
		// 手机内存内
		else if(LocalCanWrite){
			// Internal files restart at MAX_FILE_LENGTH/5, which is 1 MB.
			boolean bexist = false;
			File file = new File(LocalFilePath+File.separator+FILE_NAME);
			bexist = file.exists();
			try{
				//判断文件大小
				if(bexist)
				if(file.length() > MAX_FILE_LENGTH/5)
					file.delete();
				ret = true;
			}catch(Exception e){
				e.printStackTrace();
			}
			
			if(!file.exists())
				create();
			Calendar calendar = Calendar.getInstance();
			Date date = calendar.getTime();
			// write adds its own "\n", so lines in this branch end with two newlines.
			write(l+"--"+date.toGMTString()+c+"\n");
		}
		else{
			ret = true;
		}
		return ret;
	}
	/**
	 * Checks the context's private file list for an exact match on FILE_NAME.
	 */
	private static boolean isExist(){
		String[] fileNamelist=context.fileList();
		for(int i=0;i<fileNamelist.length;i++)
			if(fileNamelist[i].equals(FILE_NAME))
				return true;
		return false;
	}
	/**
	 * Makes an empty private file by opening and closing it. Returns true only if the file did not
	 * exist and the open worked.
	 */
	private static boolean create(){
		boolean bexist = isExist();
		boolean ret = false;
        FileOutputStream fos = null;
		if(!bexist){
			try{
				fos = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
		    }catch (FileNotFoundException e) {
		        e.printStackTrace();
		    }
	        if(fos != null){
	        	try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	        	ret = true;
	        }
		}
	        
        return ret;
	}
	/**
	 * Appends the text plus "\n" only if the file already exists. Returns true if the file is
	 * absent and nothing is written, and false if the open, write or close fails.
	 */
	public static boolean write(String c){
		boolean ret = true;
        FileOutputStream fos = null;
        boolean bexist = isExist();
        if(bexist){
        	try{
        		fos = context.openFileOutput(FILE_NAME,Context.MODE_APPEND);
        	}catch (FileNotFoundException e) {
		          e.printStackTrace();
		          ret = false;
		    }
        	byte[] buffers = (c+"\n").getBytes();
	        if(fos != null) {
	        	try {
					fos.write(buffers);
				} catch (IOException e) {
					e.printStackTrace();
					ret = false;
				}
				 try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
					ret = false;
				}
	        }
        }
		return ret;
	}
}
