import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A helper class that contains only static strings directly used by the
 * framework. To get the real string to display use <code>getString</code>
 * method.
 *
 */
public final class LocaleStrings {

  // the tables of strings
  private static short[][] styleIndexTable;
  private static String[][] stringTable;
  private static String[] strings;

  private static String[] keys;
  private static String[] values;

  private static boolean loaded;
  private static boolean loadFailed;


  private static void loadDefault(){
    try {
      loadResource("/en.loc");
      loaded=true;
      loadFailed=false;
    } catch (IOException e) {
      loadFailed=true;
    }

  }






  /**
   * Return a String given by the id.
   *
   * @param id
   *          String id (index) of the string
   * @return The requested string
   */
  public static final String getString(int id) {
    if (!loaded) {
      loadDefault();
      if (loadFailed){
    	  return "";
      }
    }
	
    return strings[id];
  }

  /**
   * Loads the string tables from a locale resource given by the resource
   * name.
   *
   * @param resourceName valid resource name
   */
  public static void loadResource(String resourceName) throws IOException {
    InputStream in = resourceName.getClass().getResourceAsStream(resourceName);
    if (in==null){
      throw new IOException();
    }
    try {
      readTable(new DataInputStream(in));
    } finally {
      in.close();
    }
  }


  /**
   * Loads the string tables from a DataInputStream.
   * @param din input stream to read from
   * @throws IOException if the tables couldn't be read
   */
  public static void readTable(DataInputStream din) throws IOException {
    // read the main string table
    int tableSize=din.readInt();
    String[] localStrings=new String[tableSize];
    for (int i = 0; i < tableSize; i++) {
      localStrings[i]=din.readUTF();
    }
    strings=localStrings;

    int skins = din.readInt();
    String[] skinNames = new String[skins];
    String[] internalSkinNames = new String[skins];
    for (int i = 0; i < skins; i++) {
      skinNames[i] = din.readUTF();
      internalSkinNames[i] = din.readUTF();
    }
    keys = skinNames;
    values = internalSkinNames;

    // read the transformed style-specific strings
    short[][] localStyleIndexTable=new short[din.readInt()][];
    String[][] localStringTable=new String[localStyleIndexTable.length][];
    for (int i = 0; i < localStyleIndexTable.length; i++) {
      int msgCount=din.readUnsignedByte();
      short[] localStyleIndicies=new short[msgCount];
      String[] localSpecificStrings=new String[msgCount];

      for (int j = 0; j < msgCount; j++) {
        localStyleIndicies[j]=(short)din.readUnsignedByte();
        localSpecificStrings[j]=din.readUTF();
      }
      localStringTable[i]=localSpecificStrings;
      localStyleIndexTable[i]=localStyleIndicies;
    }

    // copy the easy tables
    styleIndexTable=localStyleIndexTable;
    stringTable=localStringTable;

    // announce completion
    loaded=true;
    loadFailed=false;
  }

  public static String fileName=null;

  public static String defaultText=null;

  public static String fallbackText=null;

  public static String titleText=null;

  public static String unknownText="?";

  public static char perMilleSign='\u2030';

  public static char percentSign='%';

  public static char groupSeparator=',';

  public static char decimalSeparator='.';

  public static char exponentSeparator='.';

  public static char zeroDigit='0';

  public static char minusSign='-';

  public static String languageName="English";

  public static String languageCode="en";

}
