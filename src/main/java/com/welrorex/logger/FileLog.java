/*
 * Writes log lines to a file in the tempSpeakAndTranslate folder on external storage and flushes
 * after each write. If the file cannot be opened, mDontLog is set and every write does nothing.
 * stopLogger has the same effect without closing the file, and closeLog closes it.
 */
package com.welrorex.logger;

import android.os.Environment;
import android.text.format.Time;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;

public class FileLog {
	private PrintWriter fout=null;
	private boolean mDontLog=false;
	
	public FileLog(String logFileName) {
		
		
		mDontLog=false;
		File tempDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"tempSpeakAndTranslate");
		tempDir.mkdirs();
		File logFile = new File(tempDir, logFileName);
		if(!logFile.exists()){
			
			try {
				logFile.createNewFile();
			} catch (IOException e) {
			
				e.printStackTrace();
			}
		}
		
		try {
			// PrintWriter(File) truncates an existing file, so each new FileLog starts its log
			// empty.
			fout=new PrintWriter(logFile);
		} catch (FileNotFoundException e) {
		
			e.printStackTrace();
			mDontLog=true;
		}
		
		
		
	}
	public void writeLog(String logMessage){
		if(!mDontLog){
			Time time=new Time();
			time.setToNow();
			fout.write(time.toString()+":"+" "+logMessage+"\r\n");
			fout.flush();			
			
		}
	}
	public void writeLog(String format, Object... args){
		if(!mDontLog){
			Time time=new Time();
			time.setToNow();
			
			// This variant appends CRLF but writes no timestamp.
			fout.printf(format+"\r\n", args);
			fout.flush();			
			
		}
	}
	public void closeLog(){
		if(fout!=null){
			fout.close();
		}
	}
	public void stopLogger(){
		mDontLog=true;
	}

}
