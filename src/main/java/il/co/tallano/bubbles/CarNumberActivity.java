/*
 * Form screen where the user enters a car number, mobile number and driver name, and can
 * photograph a plate to have the car number filled in by a server. The photo path runs
 * checkPermission, then takePicture, which stores the target file in the static destination and
 * starts the camera. onResume then decodes that file, rotates it by its EXIF tag, shows it, clears
 * destination and posts it as Base64 through SendHttpRequestTask, whose result fills the car
 * number field. Save sends a CarBean through CarNumberAsync when the network check passes. The
 * subscription, cancel and back paths finish with a result Intent whose back_cancel extra is
 * "false" or "true".
 */
package il.co.tallano.bubbles;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import il.co.tallano.bubbles.Classes.ApiConstant;
import il.co.tallano.bubbles.Classes.CommonSharedPreference;
import il.co.tallano.bubbles.Models.CarBean;
import il.co.tallano.bubbles.Models.LoginModel;
import il.co.tallano.bubbles.webServices.CarNumberAsync;
import il.co.tallano.bubbles.webServices.NetworkCheck;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CarNumberActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code for the camera Intent, matched in onActivityResult.
     */
    private static final int REQUEST_IMAGE = 100;
    /**
     * Request code for the storage permission prompt, matched in onRequestPermissionsResult.
     */
    private static final int STORAGE = 1;
    /**
     * Static, so the path of a photo being taken outlives this instance until onResume reads it.
     */
    private static File destination;
    private EditText car_no,mob_no,name,email,address;
    private TextView wait;
    private ImageView imageView,userimg;
    /**
     * Stays null when no login is stored, and the null is then passed on in the CarBean.
     */
    private String token;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_number);
        LoginModel lm = CommonSharedPreference.getLoginSharedPref(this);
        if (lm != null) {
            token = lm.getToken();
        }
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                checkPermission();
            }
        });

        TextView textView = findViewById(R.id.textView);
        wait = findViewById(R.id.wait);
        car_no = findViewById(R.id.car_no);
        mob_no = findViewById(R.id.mob_no);
        name = findViewById(R.id.name);
        email = findViewById(R.id.email);
        address = findViewById(R.id.address);
        final Button save_btn = findViewById(R.id.save);
        Button cancel_btn = findViewById(R.id.cancel);
        imageView = findViewById(R.id.imageView);
        userimg = findViewById(R.id.userimg);
        ImageView btn_sync = findViewById(R.id.sync);
        Button btn_subscription = findViewById(R.id.btn_subscription);

        imageView.setImageResource(android.R.color.transparent);

        btn_sync.setOnClickListener(this);

        // Only the car number is required here; an empty mobile number or driver name is sent as
        // an empty string.
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String drivername = name.getText().toString();
                String carno = car_no.getText().toString();
                String mobno = mob_no.getText().toString();
                CarBean cb = new CarBean();
                if(carno.isEmpty()){
                car_no.setError("Car Number Required");
                car_no.setFocusable(true);

                } else {
                    cb.setCarNo(carno);
                    cb.setMobileNo(mobno);
                    cb.setDriverName(drivername);
                    cb.setUserToken(token);
                    // The branch comes from the static lastBranchID field of FirstActivity, read
                    // at the moment of the click.
                    cb.setBranchId(FirstActivity.lastBranchID);

                    // With no connection nothing is sent and only a toast is shown, so the form
                    // keeps its values.
                    if (NetworkCheck.connectivityCheck(CarNumberActivity.this)) {
                        new CarNumberAsync(CarNumberActivity.this, cb).execute();
                    }else {
                        Toast.makeText(getApplication(),getResources().getString(R.string.no_intrnet),Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackCancel();
            }
        });

        btn_subscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike save, this path requires the mobile number and not the car number.
                if(mob_no.getText().toString().isEmpty()){
                    mob_no.setError("Mobile Number Required");
                    mob_no.setFocusable(true);
                    mob_no.requestFocus();
                }else {
                    // The caller receives the typed values along with HasSubscription set to the
                    // string "False"; UserCodeToken is added only when a login is stored.
                    Intent it = new Intent();
                    it.putExtra("back_cancel", "false");
                    it.putExtra("Car_No", car_no.getText().toString());
                    it.putExtra("Mobile_No", mob_no.getText().toString());
                    it.putExtra("Driver_Name", name.getText().toString());
                    it.putExtra("HasSubscription","False");
                    LoginModel lm = CommonSharedPreference.getLoginSharedPref(CarNumberActivity.this);
                    if (lm != null) {
                        it.putExtra("UserCodeToken",lm.getToken());
                    }
                    setResult(RESULT_OK, it);
                    finish();
                }
            }
        });
        textView.setText(R.string.pressTheBtnToStartReq);
        textView.setVisibility(View.GONE);
    }

    /**
     * Both cancel and back finish with RESULT_OK, so the caller has to read back_cancel to tell a
     * cancel apart from the subscription path.
     */
    private void onBackCancel() {
        Intent ita = new Intent();
        ita.putExtra("back_cancel", "true");
        setResult(RESULT_OK, ita);
        finish();
    }

    @Override
    public void onBackPressed() {
        onBackCancel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A canceled camera, or a null Intent as is common when EXTRA_OUTPUT was given, is ignored
        // here; the full photo is picked up in onResume instead.
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    onCaptureImageResult(data);
                }
            }
        }
    }

    private void onCaptureImageResult(Intent data) {
        // The camera may return a result without extras when an output file was given
        if (data.getExtras() == null) {
            return;
        }
        // The "data" extra is the camera's small thumbnail, not the file written to EXTRA_OUTPUT.
        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        if(bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            // This writes to a local file named by the current millisecond count in the external
            // storage root; the static destination field is not touched.
            File destination = new File(Environment.getExternalStorageDirectory(),
                    System.currentTimeMillis() + ".jpg");
            FileOutputStream fo;
            try {
                destination.createNewFile();
                fo = new FileOutputStream(destination);
                try {
                    fo.write(byteArrayOutputStream.toByteArray());
                } finally {
                    fo.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Displays the thumbnail scaled to 300 by 300.
            imageView.setImageBitmap(getResizedBitmap(bitmap, 300, 300));
        }
    }

    /**
     * Encodes as PNG, where the quality argument of 100 has no effect, and then as Base64 with
     * DEFAULT flags, which inserts line breaks.
     */
    private String BitMapToString(Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG,100, baos);
        byte [] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Scales each axis on its own, so the aspect ratio is not kept: a 1200 by 1600 bitmap gets
     * scaleWidth 400/1200 ≈ 0.333 and scaleHeight 400/1600 = 0.25, and becomes 400 by 400.
     */
    private Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
    }

    /**
     * Asks for write access to external storage only when it is missing; when it is already
     * granted, the camera starts at once.
     */
    private void checkPermission() {
        List<String> listPermissionsNeeded = new ArrayList<>();

        int storage = ContextCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (storage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            Toast.makeText(this,"Storage access needed to manage the picture.", Toast.LENGTH_LONG).show();
            ActivityCompat.requestPermissions(this,
                    listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), STORAGE);
        }
        else {
            takePicture();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case STORAGE: {
                // If request is cancelled, the result arrays are empty.
                Map<String, Integer> perms = new HashMap<>();
                // The entry is seeded as granted, so an empty result array leaves it granted and
                // takePicture still runs; only an explicit denial in grantResults replaces it.
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                // Check for storage permission
                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    takePicture();
                else
                    Toast.makeText(this, "Storage permission is needed to analyse the picture.", Toast.LENGTH_LONG).show();
                break;
            }

        }
    }

    private String dateToString(Date date) {
        // "HH" is the 24-hour clock, so shots taken twelve hours apart get different names.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
        // Two shots within the same second get the same name, and the later one overwrites the
        // earlier.
        return df.format(date);
    }

    /**
     * The folder and file must be covered by the paths of the FileProvider declared under this
     * authority, or getUriForFile throws IllegalArgumentException.
     */
    private void takePicture() {
        File cacheDir = new File(Environment.getExternalStorageDirectory() + "/OpenALPR/");
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }

        String timestamp = dateToString(new Date());
        // Set before the camera starts so that onResume, which runs after onActivityResult when
        // the camera returns, can find the file.
        destination = new File(cacheDir, timestamp + ".jpg");

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,
                "il.co.tallano.bubbles.provider",
                destination));
        // The camera writes the full-size image to the URI given as EXTRA_OUTPUT.
        startActivityForResult(cameraIntent, REQUEST_IMAGE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mob_no.requestFocus();
        // onResume also runs at first start and on every later return; a photo is decoded and sent
        // once, after which destination is cleared.
        if (destination == null)
            return;

        // A missing or not-yet-written file decodes to null, and destination is then kept for the
        // next onResume.
        Bitmap bitmap = BitmapFactory.decodeFile(destination.getAbsolutePath());
        if (bitmap == null)
            return;

        // EXTIF orientations not listed below, such as flips, fall through with rotate left at 0.
        int rotate = 0;
        try {

            ExifInterface exif = new ExifInterface(destination.getAbsolutePath());
            // Defaults to normal, which leaves rotate at 0 when the tag is missing.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
            Log.v("orientation", "Exif orientation: " + orientation);
            Bitmap bm = BitmapFactory.decodeFile(destination.getAbsolutePath());
            // The image is squeezed to 400 by 400 before rotating, so a 90 or 270 degree turn
            // keeps it 400 by 400.
            bm = getResizedBitmap(bm, 400, 400);
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            // Passing true enables filtering while the rotation is applied. If any step in this
            // try block throws, bitmap keeps the full-size, unrotated decode.
            bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
                    matrix, true);

        } catch (Exception e) {
            e.printStackTrace();
        }

        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(View.VISIBLE);
        wait.setVisibility(View.VISIBLE);
        // Cleared before the upload starts so that a later onResume does not send the same photo
        // again.
        destination = null;

        // Send the picture to the server for number recognition
        new SendHttpRequestTask(BitMapToString(bitmap)).execute();
     }

     /**
      * Posts the image once per instance on a background thread and writes the car_no field of the
      * reply into the form.
      */
     private class SendHttpRequestTask extends AsyncTask<Object, Object, JSONObject> {

         private final String image;
         private JSONObject jsonObject;

         SendHttpRequestTask(String image) {
             this.image = image;
         }

         /**
          * Any failure, whether network, HTTP or JSON parsing, is caught as Throwable and yields
          * null, so onPostExecute only hides the wait label.
          */
         @Override
         protected JSONObject doInBackground(Object... arg0) {

             JSONObject jsonResponse = null;
             try {
                 HttpClient httpClient = new DefaultHttpClient();
                 HttpPost httpPost = new HttpPost(ApiConstant.NUMBER_RECOGNISER);
                 List nameValuePair = new ArrayList();
                 nameValuePair.add(new BasicNameValuePair("image", image));
                 // Encoding POST data
                 httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                 // The body is read as text whatever the status code, and a body that is not a
                 // JSON object ends in the catch block.
                 HttpResponse response = httpClient.execute(httpPost);
                 String resString = EntityUtils.toString(response.getEntity());
                 jsonObject = new JSONObject(resString);
                 jsonResponse = jsonObject;
             }catch (Throwable e) {
                 e.printStackTrace();
             }
             return jsonResponse;
         }

         @Override
         protected void onPostExecute(JSONObject result) {
             wait.setVisibility(View.GONE);
             // The field is set only when parsing succeeded, so result is not null whenever this
             // branch runs.
             if(jsonObject != null) {
                 Log.d("Res : ", result.toString());
                 try {
                     if (jsonObject.has("car_no")) {
                         car_no.setText(jsonObject.getString("car_no"));
                     }
                 } catch (JSONException e) {
                     e.printStackTrace();
                 }
             }
         }

     }


    /**
     * The form is cleared and the photo hidden only when DATAPACKET.Error equals "false", ignoring
     * case. Without DATAPACKET nothing happens, and a missing Error key throws a JSONException,
     * which is logged.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void parseJson(JSONObject result) {
        try {
            if(result.has("DATAPACKET")) {
                JSONObject jsonObject = result.getJSONObject("DATAPACKET");
                String error = jsonObject.getString("Error");
                if (error.equalsIgnoreCase("false")) {
                    car_no.setText("");
                    mob_no.setText("");
                    name.setText("");
                    email.setText("");
                    address.setText("");
                    userimg.setVisibility(View.GONE);
                    imageView.setImageResource(android.R.color.transparent);
                    imageView.setVisibility(View.GONE);
                    imageView.destroyDrawingCache();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the given text as a short toast.
     */
    public void exception(String exception) {
        Toast.makeText(this,exception,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        // Only the sync view is handled: an empty mobile number gets an error and focus, and
        // otherwise the click does nothing here.
        switch (view.getId()) {
            case R.id.sync:
                if(mob_no.getText().toString().isEmpty()){
                    mob_no.setError(getResources().getString(R.string.mobile_no));
                    mob_no.requestFocus();
                }
                break;

        }
    }
}
