/*
 * Uploads the current order file to an FTP server and then tells the site to update bonuses,
 * showing progress in a dialog. The dialog is built in onPreExecute, moved through five steps from
 * doInBackground, and dismissed in onPostExecute. The upload result, kept in the status field,
 * decides whether the user sees a success dialog that clears the cart or an error dialog that
 * closes the fragment through the CallbackCancel.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.AsyncTasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import fragments.com.incodemobile.delivery.delivery_android_2.MainActivity;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.CartManager;
import fragments.com.incodemobile.delivery.delivery_android_2.R;
import fragments.com.incodemobile.delivery.delivery_android_2.Tools.ServerUploader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class RetrieveFeedTask extends AsyncTask<MainActivity, Integer, Boolean> {

    /**
     * The same ServerUploader is stored again as callbackCancel, since it implements that
     * interface too.
     */
    ServerUploader pServerUploader = null;
    private ProgressDialog spinner;
    /**
     * Stays false unless storeFile reports success, so any failure before or during the upload
     * ends in the error dialog.
     */
    boolean status;
    CallbackCancel callbackCancel;
    Context ctx;

    public RetrieveFeedTask(ServerUploader _ServerUploader, MainActivity ctx) {
        pServerUploader = _ServerUploader;
        callbackCancel = _ServerUploader;
        this.ctx = ctx;
    }

    @Override
    protected void onPreExecute() {
        // Created on the UI thread before the work starts; the maximum of 5 matches the five
        // publishProgress steps.
        spinner = new ProgressDialog(ctx);
        spinner.setMessage(ctx.getResources().getString(R.string.retrieve_message_text));
        spinner.setTitle(ctx.getResources().getString(R.string.retrieve_message_title));
        spinner.setIndeterminate(false);
        spinner.setMax(5);
        spinner.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        spinner.show();
        super.onPreExecute();

    }

    @Override
    protected Boolean doInBackground(MainActivity... activities) {
        System.out.println("I am here");
        // The host, user and password all come from string resources of the activity passed to
        // execute.
        String FTP_HOST = activities[0].getString(R.string.FTPUploadIP);
        String FTP_USER = activities[0].getString(R.string.Username);
        String FTP_PASS = activities[0].getString(R.string.Password);
        //open the ftp
        FTPClient ftpClient = new FTPClient();
        try {
            ftpClient.connect(FTP_HOST, FTP.DEFAULT_PORT);
            ftpClient.login(FTP_USER, FTP_PASS);
            // Passive mode is set after login and before any transfer.
            ftpClient.enterLocalPassiveMode();
            publishProgress(1);

            String working_directory = activities[0].getString(R.string.FTPUploadURL);
            ftpClient.changeWorkingDirectory(working_directory);

            // Binary mode sends the XML bytes unchanged, with no line-ending conversion.
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

            /*------------Construct first file name-----------*/
            publishProgress(2);

            // The order file must already exist in the app's private files directory; if it is
            // missing, FileInputStream throws and the upload is skipped.
            File firstLocalFile = new File("" + activities[0].getFilesDir().getAbsolutePath(), "DeliveryInfo.xml");
            // Date and time to the millisecond, so a second order of the day does not overwrite the
            // first on the server.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
            String currentDateandTime = sdf.format(new Date());
            publishProgress(3);
            // The remote name is "orderdata_" plus eight date digits, an underscore, nine digits
            // for hours through milliseconds, and ".xml".
            String firstRemoteFile = "orderdata_" + currentDateandTime + ".xml";
            InputStream inputStream = null;
            inputStream = new FileInputStream(firstLocalFile);
            System.out.println("Start uploading first file");
            uploadFile(ftpClient, inputStream, firstRemoteFile);
            inputStream.close();
            inputStream.close();
            /*----------------End------------------*/
            publishProgress(4);

            // Runs after the upload whether storeFile succeeded or not; only an IOException before
            // this point skips it.
            callScriptOnSite();

        } catch (IOException ex) {
            System.out.println("Error: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            try {
                // Published in finally so the dialog reaches its last step even after an error.
                publishProgress(5);
                ftpClient.logout();
                ftpClient.disconnect();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // Carries storeFile's result to onPostExecute.
        return status;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        spinner.setProgress(values[0]);
    }


    public void uploadFile(FTPClient ftpClient, InputStream localFileStream, String serverfilePath) {
        try {
            // storeFile returns true only when the server confirms the transfer; an exception
            // leaves status as it was.
            status = ftpClient.storeFile(serverfilePath, localFileStream);
            Log.e("Status", String.valueOf(status));
            localFileStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        spinner.dismiss();
        // result cannot be null here, because it comes from the primitive status field.
        if (result) {
            new AlertDialog.Builder(ctx)
                    .setTitle(R.string.dialog_title)
                    .setMessage(R.string.dialog_message)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Clears the cart only after the user confirms the success dialog,
                            // then closes the card payment fragment.
                            CartManager.getInstance((MainActivity) ctx).removeAllWhenOrderOk();
                            ((MainActivity) ctx).closeFragmentCardPay();
                        }
                    }).show();
        } else {
            new AlertDialog.Builder(ctx)
                    .setTitle(R.string.dialog_title_error)
                    .setMessage(R.string.dialog_message_error)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // On failure the cart is kept, and the uploader closes its fragment.
                            callbackCancel.closeFragment();
                        }
                    }).show();
        }
        System.out.println("onPostExecute");
    }

    // Sends the "update_bonus" request to the server.
    private void callScriptOnSite() {
        // Sends the update_bonus query with the shared application field; the response is not read
        // and any failure is ignored.
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(ctx.getResources().getString(R.string.GetRequestURLValue));
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("application", "1"));
            nameValuePairs.add(new BasicNameValuePair("query", "update_bonus"));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            httpclient.execute(httppost);
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
    }

    public interface CallbackCancel {
        public void closeFragment();
    }
}
