/*
 * Compresses and decompresses byte data with raw deflate: Deflater and Inflater both use nowrap,
 * so the output has no zlib header or checksum and needs a raw inflater to read it. The byte[]
 * overloads wrap the data in a stream, delegate to the stream overloads and close the stream. The
 * stream overloads copy the input in 1 KB chunks through a deflating or inflating stream into
 * memory and return null on any failure.
 */
package com.weltara.sdk.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterOutputStream;

public class ZLib {
    public static byte[] compress(byte[] data) {
    	ByteArrayInputStream stream = new ByteArrayInputStream(data);
    	byte[] result = compress(stream);
        try{stream.close();} catch(Throwable e) {}
        
        return result;
    }
    
    public static byte[] compress(ByteArrayInputStream stream) {
        byte[] output = null;
        
        ByteArrayOutputStream os = null;
        DeflaterOutputStream dos = null;
        try{
            os = new ByteArrayOutputStream();
            
            Deflater compresser = new Deflater(Deflater.BEST_COMPRESSION, true);
            dos = new DeflaterOutputStream(os, compresser);
            
            int length =  0;
            byte[] buffer = new byte[1024];
            // ByteArrayInputStream.read returns -1 once drained, which ends the loop.
            while((length = stream.read(buffer, 0, buffer.length)) > 0) {
               	dos.write(buffer, 0, length);	
            }

           	dos.flush();
           	// Closing finishes the deflater and writes the final block, which flush alone does not
           	// emit, so toByteArray must come after close. If close throws, dos stays non-null and
           	// the cleanup below tries again.
           	try{dos.close(); dos = null;}catch(Throwable e) {}
           	
           	output = os.toByteArray();
            
        } catch(Throwable e) {
            output = null;
        }
        
        if(null != dos) { try{dos.close();}catch(Throwable e) {} }
        if(null != os)  { try{os.close();}catch(Throwable e) {} }
        
        return output;
    }
    
    public static byte[] uncompress(byte[] data) {
    	ByteArrayInputStream stream = new ByteArrayInputStream(data);
    	byte[] result = uncompress(stream);
        try{stream.close();} catch(Throwable e) {}
        
        return result;
    	
    }
    
    public static byte[] uncompress(ByteArrayInputStream stream) {
    	byte[] output = null;
        
        InflaterOutputStream ios = null;
        ByteArrayOutputStream os = null;
        try{
            os = new ByteArrayOutputStream();
            
            // Must match the nowrap setting in compress, or inflating fails and null is returned.
            Inflater decompresser = new Inflater(true);
            ios = new InflaterOutputStream(os, decompresser);
            
            int length =  0;
            byte[] buffer = new byte[1024];
            while((length = stream.read(buffer, 0, buffer.length)) > 0) {
               	ios.write(buffer, 0, length);	
            }

           	ios.flush();
           	// Closing writes out any inflated bytes still held before os is read.
           	try{ios.close(); ios=null;}catch(Throwable e) {}
           	
        	output = os.toByteArray();
        	
        } catch(Throwable e) {
            output = null;
        }
        
        if(null != ios) { try{ios.close();}catch(Throwable e) {} }
        if(null != os)  { try{os.close();}catch(Throwable e) {} }
        
        return output;
	}
}
