package modelobjects.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Base64Translator {
    public static synchronized Base64Translator getInstance() {
        if (singleton==null)
            singleton=new Base64Translator();
        return singleton;
    }

    private Base64Translator() {
        // create enc/dec lookup tables.
        int i;

        // setup the encoder table:
        int pos=0;
        for (i=0;i<26;i++)
            encodingTable[pos++]=(byte)(i+'A');
        for (i=0;i<26;i++)
            encodingTable[pos++]=(byte)(i+'a');
        for (i=0;i<=9;i++)
            encodingTable[pos++]=(byte)(i+'0');
        encodingTable[62]=(byte)'+';
        encodingTable[63]=(byte)'/';

        for (i=0; i<256; i++)
            decodingTable[i]=-1;
        for (i='A'; i<='Z'; i++)
            decodingTable[i]=(byte)(i-'A');
        for (i='a'; i<='z'; i++)
            decodingTable[i]=(byte)(i-'a'+26);
        for (i='0'; i<='9'; i++)
            decodingTable[i]=(byte)(i-'0'+52);
        decodingTable['+']=(byte)62;
        decodingTable['/']=(byte)63;
    }

    // serialize and encode an object
    public byte[] serializeAndEncode(Object obj) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
        ObjectOutputStream objOut = new ObjectOutputStream(baos);
        objOut.writeObject(obj);

        return encodeByteArray(baos.toByteArray());
    }

    // decode and deserialize an object from a byte array.
    public Object decodeAndDeserialize(byte[] encodedSerializedObject) throws IOException, ClassNotFoundException, IllegalStateException {
        return decodeAndDeserialize(encodedSerializedObject,false);
    }

    // decode and deserialize an object from a byte array. If checkNoExtraData is true, make sure that there is no excess data left in the underlying input data stream (beyond the object that was deserialized).
    public Object decodeAndDeserialize(byte[] encodedSerializedObject,boolean checkNoExtraData) throws IOException, ClassNotFoundException, IllegalStateException {
        byte[] decodedData = decodeByteArray(encodedSerializedObject);

        // and create an object input stream out of the byte array:
        ByteArrayInputStream bais = new ByteArrayInputStream(decodedData);
        ObjectInputStream objInput = new ObjectInputStream(bais);

        Object result = objInput.readObject();
        if (checkNoExtraData)
            if (objInput.read()!=-1)    // attempting to read off of the end of the stream should immediately return -1;
                throw new IllegalStateException("extra data after serialized object");
        return result;
    }

    // encode a block of data
    public String encodeData(byte[] data) {
        return new String(encodeByteArray(data));
    }

    // decode an encoded block of data
    public byte[] decodeData(String encoding) {
        return decodeByteArray(encoding.getBytes());
    }

    // return true if string is a valid base64 string. Note: an empty string is considered a valid string
    public boolean isValidBase64String(String s) {
        byte[]chars=s.getBytes();
        int n=chars.length;
        boolean seenPad=false;

        for (int i=0;i<n;i++) {
            byte b=chars[i];

            if (b!=PAD && (b<0 || decodingTable[b]==-1))
                return false;   // invalid characters are not allowed
            
            if (b==PAD)
                seenPad=true;
            else {
                if (seenPad)    // characters after a pad character are not allowed
                    return false;
            }
        }

        return true;
    }

    public // encode an array of bytes as a base 64 array
            byte [] encodeByteArray(byte[] binaryData)
    {
        byte [] encodedData;
        int dataLength       = binaryData.length;
        int remainderBytes   = dataLength % 3;
        int numFullTriplets  = dataLength / 3;
        int codeIndex, binaryDataIndex, i, j;
        byte v1, v2, v3, a, k, b1, b2, b3, b4;


        if (remainderBytes == 0) {
            encodedData = new byte [numFullTriplets * 4];
        } else {
            encodedData = new byte [(numFullTriplets + 1) * 4];
        }

        binaryDataIndex = 0;
        codeIndex       = 0;

        for (i = 0; i < numFullTriplets; i++) {
            // for each block of three binary bytes, we are going to extract the following:
            //  1) the upper 6 bits of the first input byte.
            //  2) the lower 2 bits of the first input byte + the upper 4 bits of the second input byte.
            //  3) the lower 4 bits of the second input byte + the upper 2 bits of the third input byte.
            //  4) the lower 6 bits of the third input byte.
            //
            // Each of these values is an index from 0-63 used to look up characters in the
            // encodingTable[] table. The resulting translated characters are packed
            // into the encodedData[] array.

            v1=binaryData[binaryDataIndex];
            v2=binaryData[binaryDataIndex+1];
            v3=binaryData[binaryDataIndex+2];

            a=(byte)(v2 & (byte)0x0f);

            k=(byte)(v1 & (byte)0x03);

            // b1=v1>>2, but the sign bit of a negative byte must not be carried into the result:
            if (0 == (~0x7f & (int)v1) )
               {
                  b1 = (byte)(v1 >> 2);
               }
            else
               {
                  b1 = (byte)((v1 >> 2) ^ 0xc0);
               }

            if (0 == (~0x7f & (int)v2) )
               {
                  b2 = (byte)(v2 >> 4);
               }
            else
               {
                  b2 = (byte)((v2 >> 4) ^ 0xf0);
               }
            if (0 == (~0x7f & (int)v3) )
               {
                  b3 = (byte)(v3 >> 6);
               }
            else
               {
                  b3 = (byte)((v3 >> 6) ^ 0xfc);
               }

            b4 = (byte)(v3 & (byte)0x3f);


            encodedData[codeIndex]  = encodingTable [ b1 ]; 
                                      
            encodedData[codeIndex+1]= encodingTable [(byte)( b2 |
                                                             ( k << 4) ) ];
            encodedData[codeIndex+2]= encodingTable [(byte)( b3 |
                                                             ( a << 2 ) ) ];
            encodedData[codeIndex+3]= encodingTable [b4];
            
            // increment data bytes index by 3
            binaryDataIndex += 3;
            
            // increment code index by 4
            codeIndex       += 4;
        }

        if (remainderBytes == 1) {
            // Do we have only one byte left? If so, the entire value will
            // be contained in two code chars, per the algorithm below:

            v1=binaryData[binaryDataIndex];
            a=(byte)(v1 & 0x03);
            if (0 == (~0x7f & (int)v1) )
               j = (byte)(v1 >> 2);
            else
               j = (byte)((v1 >> 2) ^ 0xc0);
            encodedData[codeIndex]   =  encodingTable [j];
            encodedData[codeIndex+1] =  encodingTable [ a<<4 ];
            encodedData[codeIndex+2] =  PAD;
            encodedData[codeIndex+3] =  PAD;        
            
        } else if (remainderBytes == 2) {
            // Do we have only two bytes left? If so, the entire value will
            // be contained in three code chars, per the algorithm below:
            
            v1=binaryData[binaryDataIndex];
            v2=binaryData[binaryDataIndex+1];
            a=(byte)(v1 & (byte)0x03);
            b1=(byte)(v2 & (byte)0x0f);

            // upper 6 bits of v1, without carrying in the sign bit:
            if (0 == (~0x7f & (int)v1) )
               j = (byte)(v1 >> 2);
            else
               j = (byte)((v1 >> 2) ^ 0xc0);

            encodedData[codeIndex]    = encodingTable [j];

            // upper 4 bits of v2, without carrying in the sign bit,
            // combined with the lower 2 bits of v1 as high order bits:
            if (0 == (~0x7f & (int)v2) )
               j = (byte)(v2 >> 4);
            else
               j = (byte)((v2 >> 4) ^ 0xf0);
            encodedData[codeIndex + 1] = encodingTable [ j | (a << 4) ];
            encodedData[codeIndex + 2] = encodingTable [ b1 << 2];
            encodedData[codeIndex + 3] = PAD;
        }

        return encodedData;
    }

    public // decode a block of base64 encoded data into a block of binary data
            byte[] decodeByteArray(byte[] encodedData)
    {
        byte[] decodedData;
        byte b1, b2, b3, b4;
        int encodedDataLength = encodedData.length;
        int numFullQuads      = encodedDataLength / 4;
        int dataIndex, i, codeIndex;
    
        // find out where, if anywhere, the padding starts:
        
        // we expect to see a maximum of two padding characters, and we expect to see them in the last two slots
        if (0==encodedDataLength)
           return new byte[0];
        
        int j=encodedDataLength; 
        while (encodedData[j-1]==PAD && --j!=0)
            ;
        if (j==0)
            return new byte[0];
        
        // determine the size of the binary data array:
        decodedData = new byte [j- numFullQuads];
        dataIndex = 0;
        codeIndex = 0;

        for (i = 0; i < numFullQuads; i++) {
            // first, grab 4 input bytes:
        
            b3=encodedData[dataIndex+2];
            b4=encodedData[dataIndex+3];

            b1=decodingTable[encodedData[dataIndex]];
            b2=decodingTable[encodedData[dataIndex+1]];

            if (b3!=PAD && b4!=PAD) {
                // Then there are three bytes of data encoded in the 4 code chars we just grabbed:

                b3 = decodingTable[b3];
                b4 = decodingTable[b4];
                // bytes:        b1      b2      b3      b4

                // Code:        XXXXXXYY|YYYYZZZZ|ZZXXXXXX

                decodedData[codeIndex]   =  (byte) ( 
                                                    (b1 << 2)
                                                    |
                                                    ( 
                                                     ( b2 >> 4 ) 
                                                     )
                                                     );

                decodedData[codeIndex+1] =  (byte) ( 
                                                    ( (b2 & ((byte)0x0f))   << 4) 
                                                    |
                                                    ( 
                                                     ((b3 >> 2) & ((byte)0x0f)) 
                                                     )
                                                     );

                decodedData[codeIndex+2] =  (byte) ( 
                                                    ( b3 << 6) 
                                                    |
                                                    ( b4 )
                                                    );
            } else if (b3 == PAD) {
                // Then there is one byte of data encoded in the 4 code chars we just grabbed:

                // bytes:        b1      b2      b3      b4

                // Code:        XXXXXXYY|Y Y Y Y Z Z Z Z| Z Z X X X X X X

                decodedData[codeIndex]   =  (byte) ( 
                                                    (b1 << 2)
                                                    |
                                                    ( 
                                                     ( b2 >> 4 ) 
                                                     )
                                                     );
            } else if (b4 == PAD) {
                // Then there are two bytes of data encoded in the code chars we just grabbed:
                // bytes:        b1      b2      b3      b4

                // Code:        XXXXXXYY|YYYY ZZZZ| ZZ  XXXXXX

                b3 = decodingTable[b3];
                // grab lower 4 bits of byte b2 and shift left 4.
                // grab upper 4 bits of byte b3 by shifting right 2.

                decodedData[codeIndex]   =  (byte) ( 
                                                    (b1 << 2)
                                                    |
                                                    ( 
                                                     ( b2 >> 4 ) 
                                                     )
                                                     );

                decodedData[codeIndex+1] =  (byte) ( 
                                                    ( (b2 & ((byte)0x0f))   << 4) 
                                                    |
                                                    ( 
                                                     ((b3 >> 2) & ((byte)0x0f)) 
                                                     )
                                                     );
            }
        
            dataIndex += 4;
            codeIndex += 3;
        }

        return decodedData;
    }

    private static Base64Translator singleton = null;
    
    private static final int SIGN_BIT=-128;


    // define PAD symbol:
    private static final byte PAD = (byte)'=';

    // this array maps the 6 bit values to their characters
    private byte[] encodingTable = new byte[64];

    // this array maps the characters to their 6 bit values
    private byte[] decodingTable    = new byte[256];
}
