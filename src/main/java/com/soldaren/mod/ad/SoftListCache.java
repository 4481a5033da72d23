/*
 * Saves a list of software entries as an XML file at the shared cache path plus this cache's file
 * name, and reads it back by handing the file stream to MelnodexFamilyData.parseContent. Writing
 * builds the whole document in memory and then saves it in a single call, so an error during
 * serialization leaves any existing file untouched.
 */
package com.soldaren.mod.ad;

import android.util.Xml;

import com.soldaren.base.bean.MelnodexSoftData;
import com.soldaren.util.MelnodexCache;
import com.soldaren.util.FileUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

/**
 * Caches the software list as an XML file under the shared cache path. It is read back through
 * MelnodexFamilyData.parseContent, so both sides must agree on the tag names.
 */
class SoftListCache extends MelnodexCache<ArrayList<MelnodexSoftData>> {
	SoftListCache() {
	}

	SoftListCache(String cacheFile) {
		super(cacheFile);
	}

	@Override
	public ArrayList<MelnodexSoftData> readCache() {
		try {
			// mCachePath is read from MelnodexCache itself and joined with this instance's file
			// name. A missing file is logged and returned as null rather than thrown.
			FileInputStream is = new FileInputStream(MelnodexCache.mCachePath + mCacheFile);
			return MelnodexFamilyData.parseContent(is);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void writeCache(final ArrayList<MelnodexSoftData> data) {
		// A null list leaves any existing cache file as it is.
		if(data == null) {
			return;
		}
		
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter sw1 = new StringWriter();
		try {
			xmlSerializer.setOutput(sw1);
			xmlSerializer.startDocument("UTF-8", true);
			xmlSerializer.startTag("", "root");

			for (int i = 0; i < data.size(); i++) {
				MelnodexSoftData info = data.get(i);
				xmlSerializer.startTag("", "software");
				xmlSerializer.attribute("", "name", info.mSoftName);
				xmlSerializer.attribute("", "pic", info.mPicURL);
				xmlSerializer.attribute("", "url", info.mSoftURL);
				// The intro is written as element text, not as an attribute, so each software
				// element carries name, pic and url attributes with the intro as its body.
				xmlSerializer.text(info.mSoftIntro);
				xmlSerializer.endTag("", "software");
			}

			xmlSerializer.endTag("", "root");
			xmlSerializer.endDocument();
			FileUtils.writeString2SDCardFile(MelnodexCache.mCachePath + mCacheFile, sw1.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
