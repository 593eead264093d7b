/*
 * Loads display strings for the current language from languages/<name>.xml into a static map and
 * looks them up by key. initDictionary must run before get, because it creates the map. On Android
 * the file is read from the activity's assets by a SAX parser driving LocXmlHandler; elsewhere
 * libGDX's XmlReader reads it from internal files.
 */
package com.talmezo.bubbles;

import android.app.Activity;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.StreamUtils;
import com.badlogic.gdx.utils.XmlReader;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Localization {

  static final String TAG = "LOCALIZATION";
  
  /**
   * On Android this must be set through setActivity before initDictionary, because load opens the
   * assets through it.
   */
  public static Activity act;
  
  public static class LocXmlHandler extends DefaultHandler  {
	    String currentElem;
	    String currentValue;

	    public Map<String, String> locdictionary = new HashMap<String, String>();

	    @Override
	    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
	      if (localName.equals("string")){
	        currentElem = attributes.getValue("name");
	      } else {
	        currentElem = null;
	      }
	    }

	    @Override
	    public void endElement(String uri, String localName, String qName) throws SAXException {
	      // An element without text leaves currentValue null and is not stored. Resetting both
	      // stops text from reaching the next element.
	      if (currentValue != null && currentElem != null){
	        locdictionary.put(currentElem, currentValue);
	      }
	      currentElem = null;
	      currentValue = null;
	    }

	    // Call when the characters between tags have been found
	    @Override
	    public void characters(char[] ch, int start, int length) throws SAXException {
	      if (currentElem != null){
	        // The parser may hand one element's text over in several pieces.
	        currentValue = (currentValue == null ? "" : currentValue) + new String(ch, start, length);
	      }
	    }
}

  final static String LOC_ERROR = "Could not parse string from language file!";
  private static Map<String, String> dictionary;

  public static void initDictionary() {
    // This empty map is what remains if loading fails.
    dictionary = new HashMap<String, String>();
  if(TextureManager.mLanguage==TextureManager.Language.FRENCH){
    load("french");
  }
  else if(TextureManager.mLanguage==TextureManager.Language.KOREA){
	    load("korea");  
  }
  else{
    load("english");
  }
  }
  
  public static void setActivity(Activity activity){
	  act = activity;
  }

  private static void load(String language) {
	  if(Gdx.app.getType() == Application.ApplicationType.Android) {
	      
		  InputStream inputStream = null;
		  try {
			  inputStream = act.getAssets().open("languages/"+language+".xml");
			  SAXParserFactory spf = SAXParserFactory.newInstance();
			  // Without namespace processing a SAX parser may report an empty localName.
			  spf.setNamespaceAware(true);
			  SAXParser sp = spf.newSAXParser();
			  LocXmlHandler dh = new LocXmlHandler();
			  InputSource in = new InputSource(inputStream);
			  sp.parse(in, dh);
			  // The map is replaced only after a complete parse; on any exception it stays empty.
			  dictionary = dh.locdictionary;
		      } catch (Exception e) {
		        Gdx.app.log(TAG, LOC_ERROR, e);		    
	      } finally {
	        StreamUtils.closeQuietly(inputStream);
	      }
	    } else {
	    XmlReader xml = new XmlReader();
	      XmlReader.Element data;
	      try {
	        data = xml.parse(Gdx.files.internal("languages/"+language+".xml"));
	      } catch (Exception e) {
        Gdx.app.log(TAG, LOC_ERROR, e);
	      return;
	    }

	    // Unlike the Android path, every child of the root is stored whatever its tag, keyed by
	    // its name attribute.
	    for (int i = 0; i < data.getChildCount(); i++) {
	        dictionary.put(data.getChild(i).getAttribute("name"),
	          data.getChild(i).getText());
	      }
	    }
  }

  public static String get(String key) {
	String s;  
    if (dictionary.containsKey(key)) {
// A stored Game_over@Retry comes back as Game over, a line break, then Retry.
s = dictionary.get(key).replace('@', '\n').replace('_', ' ');
    } else {

      // A missing key is returned wrapped in # signs, e.g. #title#, so it shows on screen instead
      // of failing.
      System.out.println("String '" + key + "' not found!");
      s = "#" + key + "#";
    }
	return s;
  }

}
