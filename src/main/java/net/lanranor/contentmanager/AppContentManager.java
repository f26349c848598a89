/*
 * Fills the local database for the app's event from JSON that ships as encrypted raw resources,
 * then starts a ContentManager update. Each sync reads a first-run flag from private preferences.
 * The first run imports every content type in a fixed order. Later runs re-import only menu and
 * config, and only when their stored last update is 0. Each import decrypts a resource with AES,
 * using a key and IV derived from the event slug. It parses the text with Gson into a RequestJson,
 * hands that to InsertionContentManager, and records its last_update through
 * UpdateDatabaseManager.
 */
package net.lanranor.contentmanager;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawAdvertisement;
import net.lanranor.database.model.ralf.RawCategory;
import net.lanranor.database.model.ralf.RawCompany;
import net.lanranor.database.model.ralf.RawConfig;
import net.lanranor.database.model.ralf.RawEntry;
import net.lanranor.database.model.ralf.RawHyperlink;
import net.lanranor.database.model.ralf.RawMenu;
import net.lanranor.database.model.ralf.RawOnGoing;
import net.lanranor.database.model.ralf.RawPerson;
import net.lanranor.database.model.ralf.RawPlace;
import net.lanranor.database.model.ralf.RawProduct;
import net.lanranor.database.model.ralf.RawQuestion;
import net.lanranor.database.model.ralf.RawSubevent;
import net.lanranor.database.model.ralf.RawWebView;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.database.table.UpdateDatabaseManager;

public class AppContentManager extends IntentService
{
	/**
	 * Set from the app event slug for each handled intent. Every insert and every last-update
	 * record is tagged with this value.
	 */
	private String mEventSlug;
	/**
	 * Created by syncService before any get...Json method runs. Those methods read it and need it
	 * to be non-null.
	 */
	private Gson mGson;


	public AppContentManager()
	{
		super("ContentManagerService");
	}


	/**
	 * IntentService handles queued intents one at a time on its own worker thread, so the blocking
	 * resource reads and database writes stay off the main thread.
	 */
	@Override
	protected void onHandleIntent(Intent workIntent)
	{
		mEventSlug = AppgradeApplication.getAppEventSlug();
		syncService();
	}


	public synchronized void syncService()
	{
		// The flag defaults to true, so a fresh install, or one whose preferences were cleared,
		// takes the full first-run import.
		final SharedPreferences applicationPreferences = getSharedPreferences("application-preferences", Context.MODE_PRIVATE);
		final boolean isFirstRunning = applicationPreferences.getBoolean("isFirstRunning", true);
		mGson = new Gson();

		if(isFirstRunning)
		{
			firstUpdate();
		}
		else
		{
			// On later runs each of the two types is checked on its own. For example, a stored 0
			// for menu and a nonzero value for config re-imports only the menu.
			if(AppgradeDatabase.getInstance().retrieveLastUpdateForType("menu") == 0)
			{
				RequestJson<RawMenu> rawMenuRequestJson = getMenuJson();
				InsertionContentManager.INSTANCE.manageMenu(rawMenuRequestJson, mEventSlug);
				UpdateDatabaseManager.updateLastUpdateForEntityOrType("menu", rawMenuRequestJson.last_update, mEventSlug);
			}

			if(AppgradeDatabase.getInstance().retrieveLastUpdateForType("config") == 0)
			{
				RequestJson<RawConfig> rawConfigRequestJson = getConfigJson();
				InsertionContentManager.INSTANCE.manageMeta(rawConfigRequestJson, mEventSlug);
				UpdateDatabaseManager.updateLastUpdateForEntityOrType("config", rawConfigRequestJson.last_update, mEventSlug);
			}
		}

		// Runs on both paths, after any bundled import in this call has finished.
		new ContentManager(mEventSlug).update();
	}


	private void firstUpdate()
	{
		final SharedPreferences applicationPreferences = getSharedPreferences("application-preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = applicationPreferences.edit();
		// The flag is committed synchronously before any import starts. A run that stops partway
		// therefore does not repeat the full import; later runs only re-check menu and config.
		editor.putBoolean("isFirstRunning", false);
		editor.commit();

		// Each step reads one resource, inserts it, then records its last_update under a type key.
		// The order is menu, config, entry, then the remaining types.
		RequestJson<RawMenu> rawMenuRequestJson = getMenuJson();
		InsertionContentManager.INSTANCE.manageMenu(rawMenuRequestJson, mEventSlug);
		UpdateDatabaseManager.updateLastUpdateForEntityOrType("menu", rawMenuRequestJson.last_update, mEventSlug);

		RequestJson<RawConfig> rawConfigRequestJson = getConfigJson();
		InsertionContentManager.INSTANCE.manageMeta(rawConfigRequestJson, mEventSlug);
		UpdateDatabaseManager.updateLastUpdateForEntityOrType("config", rawConfigRequestJson.last_update, mEventSlug);

		RequestJson<RawEntry> rawEntryRequestJson = getEntryJson();
		InsertionContentManager.INSTANCE.manageEntries(rawEntryRequestJson, mEventSlug);
		UpdateDatabaseManager.updateLastUpdateForEntityOrType("entry", rawEntryRequestJson.last_update, mEventSlug);
		// Sent once menu, config and entries are stored and before the remaining types, so
		// config_broadcast receivers can use those three while the import continues.
		Intent configIntent = new Intent("config_broadcast");
		LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(configIntent);

		RequestJson<RawCompany> rawCompanyRequestJson = getCompanyJson();
		InsertionContentManager.INSTANCE.manageCompany(rawCompanyRequestJson, mEventSlug);
		UpdateDatabaseManager.updateLastUpdateForEntityOrType("company", rawCompanyRequestJson.last_update, mEventSlug);

		RequestJson<RawOnGoing> rawOnGoingRequestJson = getOnGoingJson();
		InsertionContentManager.INSTANCE.manageOnGoings(rawOnGoingRequestJson, mEventSlug);
		UpdateDatabaseManager.updateLastUpdateForEntityOrType("ongoing", rawOnGoingRequestJson.last_update, mEventSlug);

		RequestJson<RawProduct> rawProductRequestJson = getProductJson();
		InsertionContentManager.INSTANCE.manageProducts(rawProductRequestJson, mEventSlug);
		UpdateDatabaseManager.updateLastUpdateForEntityOrType("product", rawProductRequestJson.last_update, mEventSlug);

		RequestJson<RawAdvertisement> rawAdvertisementRequestJson = getAdvertisementJson();
		InsertionContentManager.INSTANCE.manageAdvertisements(rawAdvertisementRequestJson, mEventSlug);
		UpdateDatabaseManager.updateLastUpdateForEntityOrType("advertisement", rawAdvertisementRequestJson.last_update, mEventSlug);

		RequestJson<RawPlace> rawPlaceRequestJson = getPlaceJson();
		InsertionContentManager.INSTANCE.managePlaces(rawPlaceRequestJson, mEventSlug);
		UpdateDatabaseManager.updateLastUpdateForEntityOrType("place", rawPlaceRequestJson.last_update, mEventSlug);

		RequestJson<RawCategory> rawCategoryRequestJson = getCategoryJson();
		InsertionContentManager.INSTANCE.manageCategory(rawCategoryRequestJson, mEventSlug);
		UpdateDatabaseManager.updateLastUpdateForEntityOrType("category", rawCategoryRequestJson.last_update, mEventSlug);

		RequestJson<RawWebView> rawWebviewRequestJson = getWebViewJson();
		InsertionContentManager.INSTANCE.manageWebView(rawWebviewRequestJson, mEventSlug);
		UpdateDatabaseManager.updateLastUpdateForEntityOrType("webview", rawWebviewRequestJson.last_update, mEventSlug);

		RequestJson<RawHyperlink> rawHyperlinkRequestJson = getHyperlinkJson();
		InsertionContentManager.INSTANCE.manageHyperlinks(rawHyperlinkRequestJson, mEventSlug);
		UpdateDatabaseManager.updateLastUpdateForEntityOrType("hyperlink", rawHyperlinkRequestJson.last_update, mEventSlug);

		RequestJson<RawSubevent> rawSubeventRequestJson = getSubeventJson();
		InsertionContentManager.INSTANCE.manageSubevent(rawSubeventRequestJson, mEventSlug);
		UpdateDatabaseManager.updateLastUpdateForEntityOrType("subevent", rawSubeventRequestJson.last_update, mEventSlug);

		RequestJson<RawQuestion> rawQuestionRequestJson = getQuestionJson();
		InsertionContentManager.INSTANCE.manageQuestion(rawQuestionRequestJson, mEventSlug);
		UpdateDatabaseManager.updateLastUpdateForEntityOrType("question", rawQuestionRequestJson.last_update, mEventSlug);

		// Person data comes from the speaker resource and is recorded under the key "speaker".
		RequestJson<RawPerson> rawPersonRequestJson = getSpeakerJson();
		InsertionContentManager.INSTANCE.managePersons(rawPersonRequestJson, mEventSlug);
		UpdateDatabaseManager.updateLastUpdateForEntityOrType("speaker", rawPersonRequestJson.last_update, mEventSlug);
	}


	private RequestJson<RawMenu> getMenuJson()
	{
		// The anonymous TypeToken subclass keeps the generic argument that type erasure would
		// drop, so Gson builds RequestJson with RawMenu as its element type. Each get...Json
		// method below follows the same pattern with its own type and resource.
		Type collectionType = new TypeToken<RequestJson<RawMenu>>(){}.getType();
		return mGson.fromJson(jsonReaderFromResource(R.raw.menu), collectionType);
	}


	private RequestJson<RawConfig> getConfigJson()
	{
		Type collectionType = new TypeToken<RequestJson<RawConfig>>(){}.getType();
		return mGson.fromJson(jsonReaderFromResource(R.raw.config), collectionType);
	}


	private RequestJson<RawHyperlink> getHyperlinkJson()
	{
		Type collectionType = new TypeToken<RequestJson<RawHyperlink>>(){}.getType();
		return mGson.fromJson(jsonReaderFromResource(R.raw.hyperlink), collectionType);
	}


	private RequestJson<RawWebView> getWebViewJson()
	{
		Type collectionType = new TypeToken<RequestJson<RawWebView>>(){}.getType();
		return mGson.fromJson(jsonReaderFromResource(R.raw.webview), collectionType);
	}


	private RequestJson<RawCategory> getCategoryJson()
	{
		Type collectionType = new TypeToken<RequestJson<RawCategory>>(){}.getType();
		return mGson.fromJson(jsonReaderFromResource(R.raw.category), collectionType);
	}


	private RequestJson<RawProduct> getProductJson()
	{
		Type collectionType = new TypeToken<RequestJson<RawProduct>>(){}.getType();
		return mGson.fromJson(jsonReaderFromResource(R.raw.product), collectionType);
	}


	private RequestJson<RawOnGoing> getOnGoingJson()
	{
		Type collectionType = new TypeToken<RequestJson<RawOnGoing>>(){}.getType();
		return mGson.fromJson(jsonReaderFromResource(R.raw.ongoing), collectionType);
	}


	private RequestJson<RawPlace> getPlaceJson()
	{
		Type collectionType = new TypeToken<RequestJson<RawPlace>>(){}.getType();
		return mGson.fromJson(jsonReaderFromResource(R.raw.place), collectionType);
	}


	private RequestJson<RawCompany> getCompanyJson()
	{
		Type collectionType = new TypeToken<RequestJson<RawCompany>>(){}.getType();
		return mGson.fromJson(jsonReaderFromResource(R.raw.company), collectionType);
	}


	private RequestJson<RawAdvertisement> getAdvertisementJson()
	{
		Type collectionType = new TypeToken<RequestJson<RawAdvertisement>>(){}.getType();
		return mGson.fromJson(jsonReaderFromResource(R.raw.advertisement), collectionType);
	}


	private RequestJson<RawEntry> getEntryJson()
	{
		Type collectionType = new TypeToken<RequestJson<RawEntry>>(){}.getType();
		return mGson.fromJson(jsonReaderFromResource(R.raw.entry), collectionType);
	}


	private RequestJson<RawSubevent> getSubeventJson()
	{
		Type collectionType = new TypeToken<RequestJson<RawSubevent>>(){}.getType();
		return mGson.fromJson(jsonReaderFromResource(R.raw.subevent), collectionType);
	}


	private RequestJson<RawQuestion> getQuestionJson()
	{
		Type collectionType = new TypeToken<RequestJson<RawQuestion>>(){}.getType();
		return mGson.fromJson(jsonReaderFromResource(R.raw.question), collectionType);
	}


	private RequestJson<RawPerson> getSpeakerJson()
	{
		Type collectionType = new TypeToken<RequestJson<RawPerson>>(){}.getType();
		return mGson.fromJson(jsonReaderFromResource(R.raw.speaker), collectionType);
	}


	/**
	 * Returns the decrypted text of a raw resource as a String, not as a reader. The text is empty
	 * when decryption fails.
	 */
	private String jsonReaderFromResource(int resourceId)
	{
		return descrypt(resourceId);
	}


	private String descrypt(int resourceId)
	{
		String decryptedData = "";
		// Read through the cipher stream below; the raw stream is released when that cipher stream
		// is closed.
		InputStream inputStream = getResources().openRawResource(resourceId);
		CipherInputStream cipherInputStream = null;

		try
		{
			ByteArrayOutputStream str = new ByteArrayOutputStream();
			// The key is the bytes of the first 32 characters of Authorization.sha256 of the app
			// event slug, and the IV is the bytes of its first 16. With single-byte characters
			// this gives a 32-byte AES-256 key.
			byte[] keyValue = Authorization.sha256(AppgradeApplication.getAppEventSlug()).substring(0, 32).getBytes();
			byte[] ivValue = Authorization.sha256(AppgradeApplication.getAppEventSlug()).substring(0, 16).getBytes();

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// AES uses a 16-byte block, so the IV spec takes bytes 0 to 15 of ivValue. PKCS5
			// padding is removed when the stream reaches its end.
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyValue, "AES"), new IvParameterSpec(ivValue, 0, cipher.getBlockSize()));
			cipherInputStream = new CipherInputStream(inputStream, cipher);
			byte[] buffer = new byte[8192];

			for (int read = cipherInputStream.read(buffer); read > -1; read = cipherInputStream.read(buffer))
			{
			    // Bytes are collected first and decoded once, so a multibyte UTF-8 character split
			    // across an 8192-byte read boundary stays intact.
			    str.write(buffer, 0, read);
			}

			// Assigned only after the whole stream has been read. decryptedData therefore stays
			// empty unless every step succeeded, and a partial result is never returned.
			decryptedData = str.toString("UTF-8");
		}
		catch(Exception e)
		{
			// Any failure, such as a wrong key or a damaged resource, is only logged. The method
			// still returns normally, with empty text.
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// The cipher stream is null when an exception was thrown before it was built.
				if(cipherInputStream != null)
				{
					cipherInputStream.close();
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}

		return decryptedData;
	}
}
