package unnamed;

import java.io.DataInputStream;

/**
 * Holds strings read from a stream as UTF-8 bytes in one array, with a start offset kept for each
 * string.
 */
public final class StringTable
{
    private static StringBuffer sharedBuffer;

    private int stringCount;

    private byte[] data;

    //needed if the string table data exceeds 64K
    private int[] offsets;
    //still use char for offsets to reduce size if file less than or equal to 64K
    private char[] shortOffsets;

    public StringTable(DataInputStream in, int dataSize)
    {
        try
        {
      
            // The count is one more than the stored value so there is an end offset after the last
            // string.
            stringCount = in.readChar()+1; // Add 1 for offset to next string after final text string

            int ctr;
                        
            // char offsets halve the table size while every offset still fits in 16 bits.
            if(dataSize<=0xFFFF)
            { //use char offsets
            	shortOffsets = new char[stringCount];
            }
            else
            { //use int offsets
			   offsets = new int[stringCount];
            }
            
            // The data size is taken to include two bytes of length prefix for each entry, which
            // are not copied into the array.
            data = new byte[dataSize - (stringCount << 1)];
            ctr = 0;

            // From here on the count holds the real number of strings again.
            stringCount-=1;
            int offset = 0, size;
            
            while(ctr<stringCount)
            { 
              if(shortOffsets != null)
                shortOffsets[ctr] = (char)offset;
              else
                offsets[ctr] = offset;
              
              size = in.readShort();
              if(size>0)
              {
                in.readFully(data, offset, size);
              }
              // A zero or negative size reads no bytes, but a negative one still moves the offset
              // backward.
              offset += size;
              ctr++;
            }

            // The end offset of the last string, so length(n-1) works.
            if(shortOffsets!=null)
              shortOffsets[ctr] = (char)offset;
            else
              offsets[ctr] = offset;

        } catch (Exception ex) {
        }
    }

    public final String get(int idx)
    {
        StringBuffer buffer;
        
        int length;
        
        // Strings up to 128 bytes reuse one static buffer, so get is not safe to call from several
        // threads at once.
        length = length(idx);
        
        // We don't want oversized strings using a lot of memory
        if (length <= 128)
        {
          if (sharedBuffer == null)
          {
            sharedBuffer = new StringBuffer();
          }
          
          buffer = sharedBuffer;
        }
        else
        {
          buffer = new StringBuffer(length);
        }
        
        buffer.setLength(0); // Clear string for reuse
        
        // toString copies the contents, so reusing the buffer does not change strings already
        // returned.
        return decode(idx, buffer).toString();
    }

    private StringBuffer decode(int pos, StringBuffer sb)
    {
        int offset;
  	if(shortOffsets != null)  	
  	  offset = shortOffsets[pos];
  	else
  	  offset = offsets[pos];
	    
        int sbIdx, length = length(pos);
        int charCode;
        // Byte index within the string
        int idx = 0;
        
        try
        {

          sbIdx = 0;
          
          //
          // First, try to decode the first part of the string a
          // normal ASCII chars. We'll assume that the encoding
          // switches only once - first part is ASCII only, next
          // part is escape chars. This is a performance enhancement
          // instead of checking for escape chars at each byte.
          //
          while (idx < length &&
                 ((charCode = (0xff & data[offset + idx])) <= 0x7f))
          {
            idx++;
            sb.insert(sbIdx++, (char) charCode);
          }

          //
          // UTF-8
          //
          while (idx < length)
          {
            // Bytes from 0x80 to 0xBF and from 0xF0 up are not valid lead bytes; they add a NUL
            // character.
            int c = 0xff & data[offset + (idx++)];
            char ch = '\0';

            switch (c >> 4)
            {
              case 0:
              case 1:
              case 2:
              case 3:
              case 4:
              case 5:
              case 6:
              case 7:
                // 0111 1111 - mask 7 bits
                ch = (char) c;
                break;

              case 12:
              case 13:
                // 110x xxxx   10xx xxxx  - mask 11 bits
                char char2 = (char) data[offset + (idx++)];
                ch =
                (char) (((c & 0x1F) << 6) | (char2 & 0x3F));
                break;

              case 14:
                // 1110 xxxx   10xx xxxx   10xx xxxx  - mask 16 bits
                char char3 = (char) data[offset + (idx++)];
                char char4 = (char) data[offset + (idx++)];
                ch =
                (char) (((c & 0x0F) << 12) | ((char3 & 0x3F) << 6) |
                (char4 & 0x3F));
                break;

              default:
                break;
            }

            // A multi-byte sequence cut short by the end of the array ends decoding quietly
            // through the catch below.
            sb.insert(sbIdx++, ch);
          }
        } catch(Exception ex) {}
        
        return sb;
    }
    
    /**
     * Length is the difference between adjacent offsets; when the first offset is not zero, two
     * bytes are taken off.
     */
    private int length(int pos)
    {
      int len;
	    
      if(shortOffsets != null)
      {
        len = (int)(shortOffsets[pos + 1] - shortOffsets[pos]);
        // If zero compensated
        if (shortOffsets[0] != 0)
		len -= 2;
      }
      else
      {
        len = (int)(offsets[pos + 1] - offsets[pos]);
        // If zero compensated
        if (offsets[0] != 0)
		len -= 2;
      }
      
      return len;
    }

    private StringTable()
    {
    }
    
    /**
     * Matching starts again after the text just inserted, so a replacement that contains the
     * searched text cannot loop forever.
     */
    public static void replaceAll(StringBuffer buffer, String replaced, String replacing)
    {
      int fi;
      
      int len = replaced.length();
     
      // Be safe
      if (len == 0)
      {
        return;
      }

      int rlen = replacing.length();
      
      for (fi = indexOf(buffer, replaced, 0);
           fi != -1;
           fi = indexOf(buffer, replaced, fi + rlen))
      {
        buffer.delete(fi, fi + len);
        buffer.insert(fi, replacing);
      }
    }
    
    /**
     * Works like String.indexOf on a StringBuffer: a negative start counts as 0, and an empty
     * value is found at the start.
     */
    private static int indexOf(StringBuffer buffer, String value, int index) 
    {
      int i, j, k;

      int len = buffer.length();
      int vlen = value.length();

      if (index >= len)
      {
        if (vlen == 0)
        {
          return len;
        }
        else
        {
          return -1;
        }
      }

      if (index < 0)
      {
        index = 0;
      }

      // Empty string, always found
      if (vlen == 0)
      {
        return index;
      }

      char ch = value.charAt(0);

      // Run optimized search loop but watch boundary.
      int max = len - vlen;
      for (i = index; i <= max; i++)
      {
        if (buffer.charAt(i) != ch)
        {
          // Skips ahead to the next place where the first character matches before comparing the
          // rest.
          do
          {
            i++;
          }
          while (i <= max && buffer.charAt(i) != ch);
        }

        if (i <= max)
        {
          j = i + 1;
          
          int end = j + vlen - 1;

          for (k = 1; j < end && buffer.charAt(j) == value.charAt(k); j++, k++)
          {
            // Intentionally empty
          }

          if (j == end) {
            return i;
          }
        }
      }
      
      return -1;
    }    
}
