package net.lanranor.appgrade.lead;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.post.LeadBackupCallback;
import net.lanranor.model.Lead;
import net.lanranor.model.User;

import retrofit.mime.TypedFile;

/**
 * Class to manage the local file backup of the Lead scanned
 */
public class LeadBackup {
    /*
     * The created file
     */
    private File mFile;

    /**
     * Lead backup constructor.
     */
    LeadBackup() {
        try {
            //get a file to local storage
            String cachePath = AppgradeApplication.getContext().getExternalCacheDir().getAbsolutePath() + "/net.lanranor.fcem/" + AppgradeApplication.getCurrentEventSlug();
            String fileName = User.getLogin() + ".json";
            mFile = new File(cachePath, fileName);
            // Parent folders are created first, or createNewFile would fail on a fresh cache
            // directory.
            mFile.getParentFile().mkdirs();

            if (!mFile.exists()) mFile.createNewFile();

        } catch (IOException e) {
            // On failure the file field may still be set but the file absent; read() then returns
            // an empty list.
            e.printStackTrace();
        }
    }

    /**
     * Read the file Json content to list object for later use
     * @return List[Lead] list of parsed leads from backup data
     */
    private List<Lead> read() {
        List<Lead> ret = new ArrayList<>();

        try{
            FileInputStream input = new FileInputStream(mFile);
            Gson gson = new GsonBuilder().create();
            Type type = new TypeToken<List<Lead>>(){}.getType();
            // An empty file parses to null, replaced below with an empty list so update() can
            // always append.
            ret = gson.fromJson(new InputStreamReader(input), type);

            if (ret == null) ret = new ArrayList<>();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Appends the given lead to the backed up leads
     * @param lead given lead object
     * @return json string of all backed up leads
     */
    public String update(Lead lead) {
        List<Lead> leads = this.read();
        leads.add(lead);
        return new Gson().toJson(leads);
    }

    /**
     * Save a lead in local file backup
     * @param lead given lead object
     */
    public void save(Lead lead) {
        try {
            String json = this.update(lead);
            // The file is overwritten with the full list, not appended to, so the list read in
            // update() must be complete.
            OutputStream output = new FileOutputStream(this.mFile);
            output.write(json.getBytes());
            output.close();
        } catch (IOException e) { }
    }

    /**
     * Send the lead backup file to server
     */
    public void send() {
        TypedFile jsonFile = new TypedFile("application/json", mFile);
        RequestParams params = RequestsManager.getPassportRequestParamsForUser();

        // Without passport request parameters for the user nothing is sent.
        if (params != null) {
            params.request.backupLead(AppgradeApplication.getCurrentEventSlug(), jsonFile, "bb", params.source, new LeadBackupCallback());
        }
    }

}
