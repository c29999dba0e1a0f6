/*
 * Pools byte arrays for reuse through static methods: putBuffer inserts an array into a list kept
 * in ascending length, and getBuffer removes the smallest one at least the requested size or else
 * allocates a new one. Statement and connection counters drive trimming, where decStatement and
 * decConnection drop the smallest cached arrays until no more than twice numStmts remain. The list
 * is guarded by locking d_cache itself, the counters by clck and the miss count by lck.
 */
package openlink.jdbc2;

import java.util.Vector;

final class BufferCache {
    private static Vector d_cache = new Vector();
    private static int d_memoryCached = 0;
    private static int d_hits = 0;
    private static int d_misses = 0;
    private static final int d_minBufferSize = 16*1024;
    private static Object lck = new Object();
    private static Object clck = new Object();
    private static int numStmts = 2;
    private static int numConns = 0;
    
    // keeps the cache ordered by ascending buffer size
    protected static void putBuffer(byte[] buf) {
        if(buf == null)
            return;
        synchronized(d_cache) {
            d_memoryCached += buf.length;
            boolean added = false;
            for(int i = 0; i < d_cache.size(); i++) {
                byte[] bb = (byte[])(d_cache.get(i));
                // The strict comparison places a new array after existing ones of equal length;
                // with cached lengths 8192 and 32768, a 16384-byte array lands at index 1.
                if(bb.length > buf.length) {
                    d_cache.add(i, buf);
                    added = true;
                    break;
                }
            }
            if(!added) {
                d_cache.add(buf);
            }
        }
    }

    protected static byte[] getBuffer(int minSize) {
        synchronized(d_cache) {
            for(int i = 0; i < d_cache.size(); i++) {
                byte[] buf = (byte[])(d_cache.get(i));
                // Because the list is ascending, the first fit is the smallest adequate array;
                // with lengths 16384 and 65536, a request for 20000 returns the 65536-byte one.
                if(buf.length >= minSize) {
                    d_cache.remove(i);
                    d_memoryCached -= buf.length;
                    d_hits++;
                    return buf;
                }
            }
        }
        synchronized(lck) {
        d_misses++;
        }
        // On a miss the size never falls below 16 KB: a request for 100 gets 16384 bytes, a
        // request for 40000 gets 40000.
        return new byte[Math.max(minSize, d_minBufferSize)];
    }

    protected static void incStatement() {
        synchronized(clck) {
            numStmts++;
        }
    }

    // trims the smallest buffers so at most two per statement stay cached
    protected synchronized static void decStatement() {
        synchronized(clck) {
            // numStmts never drops below 1 here, and it starts at 2.
            if(numStmts > 1)
                numStmts--;
        }
        // When numStmts is 1 the cache is left untrimmed.
        if(numStmts < 2)
            return;
        synchronized(d_cache) {
            // Removes from the small end; with numStmts 3 and 8 cached arrays, the two smallest go
            // and 6 remain.
            while(numStmts*2 < d_cache.size()) {
                byte[] buf = (byte[])(d_cache.get(0));
                d_cache.remove(0);
                d_memoryCached -= buf.length;
            }                                                      
        }
    }

    protected static void incConnection() {
        synchronized(clck) {
            numConns++;
        }
    }

    protected static void decConnection() {
        synchronized(clck) {
            if(numConns > 0)
                numConns--;
        }
        if(numStmts < 2)
            return;
        synchronized(d_cache) {
            // Trims against numStmts, not numConns, removing the smallest arrays first just as
            // decStatement does.
            while(numStmts*2 < d_cache.size()) {
                byte[] buf = (byte[])(d_cache.get(0));
                d_cache.remove(0);
                d_memoryCached -= buf.length;
            }                                                      
        }
    }
    
}
