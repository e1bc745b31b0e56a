package com.selleria.SpeakAndTranslatePro.main;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.sourceforge.javaflacencoder.EncodingConfiguration;
import net.sourceforge.javaflacencoder.FLACEncoder;
import net.sourceforge.javaflacencoder.FLACFileOutputStream;
import net.sourceforge.javaflacencoder.StreamConfiguration;
import torveTro.FLACByteOutputStream;

/**
 * Encodes 16-bit mono PCM to FLAC, into memory with the one-argument constructor or into a file
 * with the other; can also write raw bytes as a WAV file.
 */
public class RawDataToFlacConvert {
	 private boolean streamOpened = false; 
	 
	 public enum Status {
		
		  UNKNOWN, FULL_ENCODE, GENERAL_ERROR, INTERNAL_ERROR, UNSUPPORTED_FILE, FILE_IO_ERROR, 
		  UNSUPPORTED_SAMPLE_SIZE, OUTPUT_FILE_ERROR, OK
		};
	
	 File wavFile, outputFile;
	 FLACFileOutputStream ffout;
	 FLACByteOutputStream fbout;
	 
	 String WAV_FILE_NAME, FLAC_FILE_NAME;
	 
	 FLACEncoder flac = null;
	 StreamConfiguration sc = null;
	 EncodingConfiguration ec = null;
	 File outFile = null;
	 
	 int mOutSize = 0;
	 int lastTotalSamples = 0;
	 long mySubChunk1Size = 16;
	 //16 bit, mono
	 int myBitsPerSample = 16;
	 int myFormat = 1;
	 int myChannels = 1;
	 int mySampleRate; 
	 int myByteRate; //= mySampleRate * myChannels * myBitsPerSample / 8
	 int myBlockAlign; //= myChannels * myBitsPerSample / 8
	 boolean useThreads;
	 
	 public RawDataToFlacConvert(int sampleRate){
		 mySampleRate = sampleRate;
		 // At 16000 Hz, byte rate is 16000*1*16/8 = 32000 and block align is 2.
		 myByteRate = mySampleRate * myChannels * myBitsPerSample/8;
		 myBlockAlign = myChannels * myBitsPerSample/8;
		 flac = new FLACEncoder(); 
		 sc = new StreamConfiguration();
		 ec = new EncodingConfiguration();
		 useThreads = true; 
		 sc.setSampleRate(mySampleRate); 
		 sc.setBitsPerSample(myBitsPerSample); 
		 sc.setChannelCount(myChannels); 
		 // At 16000 Hz the min block is 1600*2 = 3200 samples and the max is 3200*5 = 16000; the
		 // max tracks the rate, and FLAC blocks cannot exceed 65535 samples.
		 sc.setMaxBlockSize((mySampleRate/10)*2*5); 
		 sc.setMinBlockSize((mySampleRate/10)*2); 
		 // One second of audio in bytes, e.g. 16*16000/8 = 32000, used to size the byte output
		 // stream.
		 mOutSize = (myBitsPerSample * mySampleRate)/8;
		 openByteStream(); 
	 }
	 
	 /**
	  * This variant does not set min or max block sizes.
	  */
	 public RawDataToFlacConvert(int sampleRate, File flacFile){
		 mySampleRate = sampleRate;
		 myByteRate = mySampleRate * myChannels * myBitsPerSample/8;
		 myBlockAlign = myChannels * myBitsPerSample/8;
		 flac = new FLACEncoder(); 
		 sc = new StreamConfiguration();
		 ec = new EncodingConfiguration();
		 useThreads = true; 
		 sc.setSampleRate(mySampleRate); 
		 sc.setBitsPerSample(myBitsPerSample); 
		 sc.setChannelCount(myChannels);
		 
		 outFile = flacFile;
		 openFileStream();
	 
	 }

	 /**
	  * Only writes a WAV file; no FLAC encoding happens here.
	  */
	 public void writeWavFile(byte[] inBytes){
		 //make proper WAV file as in INC parameters
		 properWAV(inBytes);
	 }
	 
	 /** 
	  * chunked flac encoding of raw 16 bit little-endian PCM data
	  */
	 
	 public int rawChunkedPCMToFlacConvert(byte[] inBytes, boolean isLast) throws IOException{

	     //add samples
	     int[] sampleData = new int[inBytes.length/2];
	     int sample = 0;
	     // Each byte pair is one little-endian sample: low byte masked to 0..255, high byte
	     // sign-extended, e.g. 0x34,0xFF gives -204; an odd trailing byte is ignored.
	     for (int i=0; i<inBytes.length/2; i++){
	    	 sample = 0;
	    	 for(int y=0; y<2; y++){
	        	 if(y!=1){
	        		 sample |= (0xff & inBytes[i*2+y])<<y*8;
	        	 }
	        	 else{
	        		 // high byte keeps its sign
	        		 sample |= inBytes[i*2+y]<<y*8;
	        	 }
		     }
	    	 sampleData[i] = sample;
		 }
		 
		 flac.addSamples(sampleData, sampleData.length);

		 // isLast must be true on the final chunk, so samples short of a full block are not left
		 // buffered.
		 return flac.encodeSamples(sampleData.length, isLast);
	 
	 }
	 
	 private Status openByteStream() { 
		 Status status = Status.OK;
		// nothing to do if the stream is already opened
		if (streamOpened) {
			return status;
		}
		//configuring the encoder with required flags
		boolean config_stream = flac.setStreamConfiguration(sc) & 
		flac.setEncodingConfiguration(ec);
		 	
		// config_stream uses &, not &&, so the encoding configuration is applied even when the
		// stream configuration is rejected.
		if (!config_stream) {
			status = Status.INTERNAL_ERROR;
		} 
		else 
		{
			fbout = null;
			try {
				fbout = new FLACByteOutputStream(mOutSize);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if (status == Status.OK) {
				//setting stream as output for FLACEncoder
				flac.setOutputStream(fbout);
				try {
					//creating the header information to store in the FLAC stream
					flac.openFLACStream();
				} catch (IOException e) {
					status = Status.INTERNAL_ERROR;
				}
			} 
			else 
			{
				status = Status.OUTPUT_FILE_ERROR;
			}
		}
		return status;
	 }

	 private Status openFileStream() { 
		 Status status = Status.OK;
		// nothing to do if the stream is already opened
		if (streamOpened) {
			return status;
		}
		//configuring the encoder with required flags
		boolean config_stream = flac.setStreamConfiguration(sc) & 
		flac.setEncodingConfiguration(ec);
		 	 	
		if (!config_stream) 
		{
			status = Status.INTERNAL_ERROR;
		} 
		else 
		{
			ffout = null;
			try {
				ffout = new FLACFileOutputStream(outFile.getPath());
			} catch (IOException e) {
				e.printStackTrace();
				status = Status.OUTPUT_FILE_ERROR;
			}
			if (status == Status.OK) 
			{
				//setting stream as output for FLACEncoder
				flac.setOutputStream(ffout);
				try 
				{
					//creating the header information to store in the FLAC file
					flac.openFLACStream();
				} 
				catch (IOException e) 
				{
					status = Status.INTERNAL_ERROR;
				}
			} 
			else 
			{
				status = Status.OUTPUT_FILE_ERROR;
			}
		}
		return status;
	 }
	  	 
	 private void properWAV(byte[] full) {
		 // Write raw data into a proper .wav file
		 try
		 {
			 long myDataSize = full.length;
			 long myChunk2Size =  myDataSize; // already bytes
			 long mySubChunk1Size = 16;
			 
			 long myChunkSize = 36 + myChunk2Size;
			 // wavFile must be set before this runs; a null File raises NullPointerException,
			 // which the IOException handler does not catch.
			 FileOutputStream fos = new FileOutputStream(wavFile);
			 BufferedOutputStream bos = new BufferedOutputStream(fos);
			 DataOutputStream out = new DataOutputStream(bos);
			 // Canonical 44-byte WAV header; fields are little-endian, which is why the helpers
			 // below are used instead of DataOutputStream.writeInt.
			 out.writeBytes("RIFF"); // write the ChunkID
			 out.write(intToByteArray((int)myChunkSize),0,4); // ChunkSize
			 out.writeBytes("WAVE"); // format String
			 out.writeBytes("fmt "); // subcunk 1 header String
			 out.write(intToByteArray((int)mySubChunk1Size),0,4); // Subchunk1ID Size
			 out.write(shortToByteArray((short)myFormat),0,2); // AudioFormat
			 out.write(shortToByteArray((short)myChannels),0,2); // # of channels
			 out.write(intToByteArray(mySampleRate),0,4); //sample rate
			 out.write(intToByteArray(myByteRate),0,4); //byterate
			 
			 out.write(shortToByteArray((short)myBlockAlign),0,2); // block align
			 out.write(shortToByteArray((short)myBitsPerSample),0,2); // bits per sample
			 out.writeBytes("data"); //Subchunk2ID
			 out.write(intToByteArray((int)myDataSize),0,4); //Subchunk2Size
			 out.write(full);
			 out.flush();
			 out.close(); 
		 }
		 catch (IOException e) 
		 {
			 e.printStackTrace();
		 }
	 }

	/**
	 * Little-endian order, e.g. 32000 (0x7D00) becomes 00 7D 00 00.
	 */
	private static byte[] intToByteArray(int i) {
		byte[] b = new byte[4];
		b[0] = (byte) (i & 0x00FF);
		b[1] = (byte) ((i >> 8) & 0x000000FF);
		b[2] = (byte) ((i >> 16) & 0x000000FF);
		b[3] = (byte) ((i >> 24) & 0x000000FF);
		return b;
	}

	/*********************************************************
	 *
	 * Writes a short in little-endian byte order
	 *
	 * ********************************************************/

	public static byte[] shortToByteArray(short data) {
		// The short is promoted to int and masked, so negatives keep their two's-complement bytes,
		// e.g. -2 becomes FE FF.
		return new byte[] { (byte) (data & 0xff),
				(byte) ((data >>> 8) & 0xff) };
	}
	
	/**
	 * Returns the bytes last written through the encoder's out stream, or null if reading them
	 * throws IOException.
	 */
	public byte[] getEncodedBytes(){
		byte[] res = null;
		try {
			res = fbout.getLastWrittenBytes();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

}
