/*
 * Scores how alike two texts are as the cosine of their character-frequency vectors. It counts
 * only CJK ideographs from U+4E00 to U+9FA5 that have a two-byte GB2312 encoding. Each counted
 * character is keyed by its GB2312 position, and all other characters are ignored.
 */
package com.torberix.util;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class TextSimilarity {
	
    /**
     * calc text similarity scale. between 0 to 1. not consider context.
     * */
    public static double similarity(String doc1, String doc2) {
        if (doc1 != null && doc1.trim().length() > 0 && doc2 != null
                && doc2.trim().length() > 0) {

            // Each key maps to a pair of counts, index 0 for doc1 and index 1 for doc2; a
            // character seen only in doc2 starts as {0, 1}.
            Map<Integer, int[]> AlgorithmMap = new HashMap<Integer, int[]>();
            
            //first convert word to index and count its occurrences in the map
            char[] charList = doc1.toCharArray();
            for (int i = 0; i < charList.length;i++) {
            	char item = charList[i];
                if(isChinese(item)) {
                    int charIndex = getGb2312Code(item);
                    if(charIndex != -1) {
                        int[] fq = AlgorithmMap.get(charIndex);
                        if (fq != null && fq.length == 2) {
                            fq[0]++;
                        } else {
                            fq = new int[2];
                            fq[0] = 1;
                            fq[1] = 0;
                            AlgorithmMap.put(charIndex, fq);
                        }
                    }
                }
            }
            
            charList = doc2.toCharArray();
            for (int i = 0; i < charList.length; i++) {
            	char item = charList[i];
                //only process chinese characters, and ignore others
                if(isChinese(item)) {
                	 int charIndex = getGb2312Code(item);
                	 if(charIndex != -1) {
                         int[] fq = AlgorithmMap.get(charIndex);
                         if (fq != null && fq.length == 2) {
                             fq[1]++;
                         } else {
                             fq = new int[2];
                             fq[0] = 0;
                             fq[1] = 1;
                             AlgorithmMap.put(charIndex, fq);
                         }
                	 }
                }
            }
            
            double sqdoc1 = 0;
            double sqdoc2 = 0;
            double denominator = 0;
            
            // Sums the dot product and both squared norms. With doc1 counts A=2, B=1 and doc2
            // counts A=1, B=1, the result is 3 / sqrt(5 * 2), about 0.949.
            for (Integer c : AlgorithmMap.keySet()) {
                int[] fq = AlgorithmMap.get(c);
                denominator += fq[0] * fq[1];
                sqdoc1 += fq[0] * fq[0];
                sqdoc2 += fq[1] * fq[1];
            }
            
            // If either text has no counted characters, the product under the root is zero and the
            // result is 0.
            if (sqdoc1 == 0 || sqdoc2 == 0) {
                return 0;
            }
            return denominator/ Math.sqrt(sqdoc1 * sqdoc2);
        } else {
            // Null or whitespace-only input throws instead of scoring, while texts with no counted
            // characters score 0.
            throw new NullPointerException(
                    " the Document is null or have not cahrs!!");
        }
    }
    
    public static boolean isChinese(char c) {
        return (int)c >= 0x4e00 && (int)c <= 0x9fa5;// 根据字节码判断
    }
    
    public static short getGb2312Code(char c) {
    	short code = -1;
        try {
            // During encoding, a character outside GB2312 becomes a single replacement byte. Only
            // the two-byte case yields a code; anything else returns -1.
            byte[] bytes = Character.toString(c).getBytes("GB2312");
            if (bytes.length == 2) {
                int[] ints = new int[2];
                ints[0] = bytes[0] & 0xff;
                ints[1] = bytes[1] & 0xff;

                // Both bytes are offset from 0xA1 and combined as row * 94 + column, so bytes
                // 0xB0, 0xA1 give 94 * 15 + 0 = 1410.
                code = (short) (94 * (ints[0] - 161) + (ints[1] - 161));    
            }
        } catch (UnsupportedEncodingException e) {
        	com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return code;
    }
}
