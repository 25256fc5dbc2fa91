/*
 * Drives a customer document-verification screen with five image slots: selfie, Aadhar card front
 * and back, and driving licence front and back. On start it reads the stored customer id and token
 * and asks the server for the verification status, which can lock slots and chain a details
 * request that loads the stored images into the slots. Tapping an unlocked slot opens the camera
 * or a gallery picker, and the result code chosen at launch tells onActivityResult which slot and
 * form field the picture belongs to. showAndUpload turns the picture Uri into a file path, sends
 * it as a multipart upload and shows it locally, and a successful upload reruns the status check
 * so newly accepted slots lock. Slots are gated by the visibility of their lock icons, and the
 * camera path hands its output Uri to the result handler through the imageUri field.
 */
package com.lanrivel.evoapp.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lanrivel.evoapp.R;
import com.lanrivel.evoapp.Util.Permissions;
import com.lanrivel.evoapp.Util.ProgressUtils;
import com.lanrivel.evoapp.multipartclasses.Api;
import com.lanrivel.evoapp.multipartclasses.Appconfig;
import com.lanrivel.evoapp.multipartclasses.Resp_result;
import com.jsibbold.zoomage.ZoomageView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class KYCActivity extends AppCompatActivity {
    /**
     * Both are read once in onCreate from the "mysharedLog" preferences and fall back to an empty
     * string when no value is stored; tokenKey is sent only by the details request, where it goes
     * in the User-Agent header.
     */
    String customerId, tokenKey;
    private TextView btnProfile, btnAadharFront, btnAadharBack, btnLicence, btnLicenceBack;
    /**
     * A slot counts as locked when its lock icon is VISIBLE, and every upload click handler checks
     * that before it starts a capture; the icons are shown only by checkKYCStatus and
     * getResponseDetail.
     */
    private ImageView imgLockDriv, imgLockDrivBack, imgLockAdharF, imgLockAdharBack, imgLockImage, kycBack;
    /**
     * The camera launch writes the MediaStore Uri here and onActivityResult reads it back for
     * request codes 1 to 5, because the camera writes to EXTRA_OUTPUT and the result Intent
     * carries no Uri for it.
     */
    Uri imageUri;
    CircleImageView imgDrivLicense, imgSelfie, imgAadharFront, imgAadharBack, imgDrivLicenseBack;
    /**
     * A title and description for the empty MediaStore row that is inserted before each camera
     * launch.
     */
    ContentValues values;
    private static final int MY_CAMERA_REQUEST_CODE2 = 100;
    public static final int REQUEST_PERMISSION = 200;
    /**
     * Rotation step of the open image dialog, from 0 to 3; imageDialog resets it each time it
     * opens.
     */
    int count = 0;
    /**
     * Cleared after every upload response, by both the Volley form path and the Retrofit multipart
     * path.
     */
    String imageProfile, imageLicence, imageLicenceBack, imageAadhar, imageAadharBack;
    int requestCodeFinal = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kyc);

        kycBack = findViewById(R.id.kycBack);
        imgDrivLicense = findViewById(R.id.imgDrivLicense);
        imgDrivLicenseBack = findViewById(R.id.imgDrivLicenseBack);
        imgAadharFront = findViewById(R.id.imgAadharFront);
        imgAadharBack = findViewById(R.id.imgAadharBack);
        imgSelfie = findViewById(R.id.imgSelfie);
        btnAadharFront = findViewById(R.id.btnAdhar);
        btnAadharBack = findViewById(R.id.btnAdharBack);
        btnLicence = findViewById(R.id.btnLicence);
        btnLicenceBack = findViewById(R.id.btnLicenceBack);
        btnProfile = findViewById(R.id.btnImage);
        imgLockDriv = findViewById(R.id.imgLockDriv);
        imgLockDrivBack = findViewById(R.id.imgLockDrivBack);
        imgLockAdharF = findViewById(R.id.imgLockAdharF);
        imgLockAdharBack = findViewById(R.id.imgLockAdharBack);
        imgLockImage = findViewById(R.id.imgLockImage);

        // Empty defaults mean a missing login still runs the status request, with an empty
        // customer_id in the JSON body.
        SharedPreferences pref = getSharedPreferences("mysharedLog", MODE_PRIVATE);
        customerId = pref.getString("ID", "");
        tokenKey = pref.getString("TOKEN", "");

        // Runs before the click listeners are set, but its answer arrives later, so taps made
        // before the response see the slots as unlocked.
        checkKYCStatus(customerId);

        kycBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        btnProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selfie slot is camera only and uses request code 4 directly, without the
                // camera-or-gallery chooser.
                if (imgLockImage.getVisibility() != View.VISIBLE) {
                    if (Permissions.isGranted(KYCActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        // Inserting an empty image row gives a content Uri that the camera app
                        // writes the full-size photo into.
                        values = new ContentValues();
                        values.put(MediaStore.Images.Media.TITLE, "New Picture");
                        values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                        imageUri = getContentResolver().insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                        Intent cameraPic = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraPic.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        // Request code 4 routes the result to the selfie view and the "image"
                        // upload field.
                        startActivityForResult(cameraPic, 4);

                    } else {
                        // Permission request code 1; this path starts no capture, so the user has
                        // to tap again after granting.
                        ActivityCompat.requestPermissions(KYCActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }

                }
            }
        });

        btnAadharFront.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imgLockAdharF.getVisibility() != View.VISIBLE) {
                    // Codes 1, 2, 3 and 5 are the camera codes for Aadhar front, Aadhar back,
                    // licence front and licence back; selectImage adds 5 to each one for the
                    // gallery.
                    selectImage(1);
                }
            }
        });
        btnAadharBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imgLockAdharBack.getVisibility() != View.VISIBLE) {
                    selectImage(2);
                }
            }
        });

        btnLicence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imgLockDriv.getVisibility() != View.VISIBLE) {
                    selectImage(3);
                }
            }
        });
        btnLicenceBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imgLockDrivBack.getVisibility() != View.VISIBLE) {
                    // Licence back uses 5 rather than 4 because 4 is kept for the selfie camera,
                    // so its gallery code becomes 10 and code 9 never comes up.
                    selectImage(5);
                }
            }
        });

    }

    /**
     * Shows a small dialog with camera and gallery icons, and both launches carry the slot code i
     * so onActivityResult can map the result to a slot. Each icon dismisses the dialog before it
     * acts, so a second tap cannot start a second launch.
     */
    public void selectImage(int i) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.choose_photo_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView imgCameraChoose = dialog.findViewById(R.id.imgCameraChoose);
        ImageView imgGalleryChoose = dialog.findViewById(R.id.imgGalleryChoose);

        imgCameraChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Same storage check and MediaStore insert as the selfie path, with the slot's own
                // code passed on.
                if (Permissions.isGranted(KYCActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, "New Picture");
                    values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                    imageUri = getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    Intent cameraPic = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraPic.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(cameraPic, i);
                } else {
                    ActivityCompat.requestPermissions(KYCActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }


            }
        });

        imgGalleryChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // gallery picks use the camera request code shifted by 5
                startActivityForResult(intent, i + 5);
            }
        });
        dialog.show();
    }

    /**
     * Maps each request code to a target view and an upload code. Camera codes 1 to 5 use the
     * imageUri field, and gallery codes 6, 7, 8 and 10 use data.getData(); for example, a gallery
     * pick for Aadhar back comes back as 2 + 5 = 7 and is shown in imgAadharBack. Cancelled
     * results do nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, such as a cancelled camera or picker, leaves the slot
        // unchanged; the empty MediaStore row made for a cancelled capture stays in place.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (imageUri != null) {
                    showAndUpload(imageUri, imgAadharFront, 1);
                }
            } else if (requestCode == 2) {
                if (imageUri != null) {
                    showAndUpload(imageUri, imgAadharBack, 2);
                }
            } else if (requestCode == 3) {
                if (imageUri != null) {
                    showAndUpload(imageUri, imgDrivLicense, 3);
                }
            } else if (requestCode == 4) {
                if (imageUri != null) {
                    showAndUpload(imageUri, imgSelfie, 4);
                }
            } else if (requestCode == 5) {
                if (imageUri != null) {
                    showAndUpload(imageUri, imgDrivLicenseBack, 5);
                }
            } else if (requestCode == 6) {
                // For gallery results the picked Uri comes from the result Intent, since no
                // EXTRA_OUTPUT was supplied.
                Uri mCapturedImageURI = data.getData();
                if (mCapturedImageURI != null) {
                    showAndUpload(mCapturedImageURI, imgAadharFront, 6);
                }
            } else if (requestCode == 7) {
                Uri mCapturedImageURI = data.getData();
                if (mCapturedImageURI != null) {
                    showAndUpload(mCapturedImageURI, imgAadharBack, 7);
                }
            } else if (requestCode == 8) {
                Uri mCapturedImageURI = data.getData();
                if (mCapturedImageURI != null) {
                    showAndUpload(mCapturedImageURI, imgDrivLicense, 8);
                }
            } else if (requestCode == 10) {
                Uri mCapturedImageURI = data.getData();
                if (mCapturedImageURI != null) {
                    showAndUpload(mCapturedImageURI, imgDrivLicenseBack, 10);
                }
            }
        }
    }


    /**
     * Resolves the Uri to a file path, starts the upload under the form field that matches req,
     * then decodes the image and shows it in iv. The local preview is set right after the upload
     * is queued and does not wait for the server's answer.
     */
    private void showAndUpload(Uri uri, ImageView iv, int req) {
        try {
            String path = getFilePath(this, uri);
            // Returning here skips both the upload and the preview, so an unresolvable Uri leaves
            // the slot as it was.
            if (path == null) {
                Toast.makeText(this, "Uploading Failed", Toast.LENGTH_SHORT).show();
                return;
            }

            // Camera and gallery codes for the same slot share a field name: 1 and 6 map to
            // aadhar_card_front, 2 and 7 to aadhar_card_back, 3 and 8 to driving_licence, 5 and 10
            // to driving_licence_back, and 4 to image.
            if (req == 1) {
                uploadFile(path, customerId, "aadhar_card_front");
            } else if (req == 2) {
                uploadFile(path, customerId, "aadhar_card_back");
            } else if (req == 3) {
                uploadFile(path, customerId, "driving_licence");
            } else if (req == 4) {
                uploadFile(path, customerId, "image");
            } else if (req == 5) {
                uploadFile(path, customerId, "driving_licence_back");
            } else if (req == 6) {
                uploadFile(path, customerId, "aadhar_card_front");
            } else if (req == 7) {
                uploadFile(path, customerId, "aadhar_card_back");
            } else if (req == 8) {
                uploadFile(path, customerId, "driving_licence");
            } else if (req == 10) {
                uploadFile(path, customerId, "driving_licence_back");
            }


        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        // A thumbnail that cannot be read only logs the error, and the view keeps its earlier
        // image.
        Bitmap bitmapSize = null;
        try {
            bitmapSize = getThumbnail(uri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmapSize != null) {
            iv.setImageBitmap(bitmapSize);
        }
    }


    /**
     * Converts a content or file Uri into a filesystem path, or returns null when no path can be
     * found. Document Uris are first rewritten to a MediaStore or Downloads query, and content
     * Uris are then queried for the DATA column.
     */
    @SuppressLint("NewApi")
    public static String getFilePath(Context context, Uri uri) throws URISyntaxException {
        String selection = null;
        String[] selectionArgs = null;
        // Document Uris only exist from KitKat on; on older devices, and for plain content Uris,
        // the method goes straight to the scheme checks below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                // A document id such as "primary:DCIM/a.jpg" splits into the volume and the
                // relative path, giving the external storage root followed by "/DCIM/a.jpg"; the
                // volume part is not checked.
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                try {
                    uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                } catch (NumberFormatException e) {
                    // newer Downloads providers give ids such as "msf:24" that have no file path here
                    return null;
                }
            } else if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                // An id such as "image:42" gives the type "image" and row id "42", so the query
                // below selects _id = 42 from the Images table.
                final String type = split[0];
                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // When the type is none of the three, uri stays the document Uri but this
                // selection still applies to it.
                selection = "_id=?";
                selectionArgs = new String[]{split[1]};
            }
        }
        // Any failure in the query, such as a null cursor or a missing DATA column, is swallowed
        // by the catch, so the method falls through and returns null.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
                // Only the first row is used; an empty cursor falls through to the null return.
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file Uri already holds the path, so no query is needed.
            return uri.getPath();
        }

        return null;
    }


    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Decodes the Uri's image in two passes over two separate streams, because the first pass
     * consumes its stream. It returns null when the bounds pass cannot read a size, and otherwise
     * returns the image at its full decoded size.
     */
    public Bitmap getThumbnail(Uri uri) throws FileNotFoundException, IOException {
        InputStream input = this.getContentResolver().openInputStream(uri);
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixel memory.
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();
        // BitmapFactory reports -1 for both sizes when the stream is not a decodable image.
        if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1)) {
            return null;
        }
        int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight
                : onlyBoundsOptions.outWidth;
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inDither = true;
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // A new stream is opened because the first one was read to its end and closed.
        input = this.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();
        return bitmap;
    }

    /**
     * Compresses the bitmap to JPEG at quality 50 and returns it as Base64 text; the DEFAULT flag
     * wraps the output into lines with line breaks.
     */
    public String getStringImage(Bitmap bmp) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 50, bos);
        byte[] imageBytes = bos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }


    /**
     * Sends all five image values as URL-encoded form fields in one POST and shows a blocking
     * progress dialog until an answer or error arrives. On status "1" it reruns the status check,
     * so newly accepted slots lock.
     */
    public void updateKyc(String customerId, String img, String adharFront, String adharBack, String drivingLicence, String drivingLicenceBack) {
        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.DialogTheme);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait.....");
        progressDialog.show();

        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/masterpanel/api/api/update_kyc",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressDialog.dismiss();
                            // The stored image strings are cleared before the body is parsed, so
                            // they end up empty even when the JSON turns out to be malformed.
                            imageProfile = "";
                            imageLicence = "";
                            imageLicenceBack = "";
                            imageAadhar = "";
                            imageAadharBack = "";

                            try {
                                JSONObject obj = new JSONObject(response);
                                String status = obj.getString("status");

                                // Statuses other than "1" and "2" only close the dialog, with no
                                // message.
                                if (status.equals("1")) {
                                    checkKYCStatus(KYCActivity.this.customerId);
                                    Toast.makeText(KYCActivity.this, "Image Uploaded Successfully", Toast.LENGTH_SHORT).show();
                                } else if (status.equals("2")) {
                                    Toast.makeText(KYCActivity.this, "Uploading Failed", Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressDialog.dismiss();
                            // The error class overrides the message: for example a ServerError
                            // becomes "Server Error" and is shown as "Uploading Failed". An
                            // unmatched error whose getMessage is null shows the text "null",
                            // because of the string concatenation below.
                            String message = error.getMessage();
                            if (error instanceof NoConnectionError) {
                                message = "No Internet Connection";
                            } else if (error instanceof ServerError) {
                                message = "Server Error";
                            } else if (error instanceof NetworkError) {
                                message = "Network Error";
                            }

                            if ("Server Error".equals(message)) {
                                Toast.makeText(KYCActivity.this, "Uploading Failed", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(KYCActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("customer_id", customerId);
                    params.put("image", img);
                    params.put("aadhar_card_front", adharFront);
                    params.put("aadhar_card_back", adharBack);
                    params.put("driving_licence", drivingLicence);
                    params.put("driving_licence_back", drivingLicenceBack);
                    return params;
                }
            };
            // 30-second initial timeout, with Volley's default retry count and backoff multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(stringRequest);
        } catch (Exception e) {

        }
    }


    /**
     * Uploads one file as a multipart POST through the Retrofit Api, choosing the endpoint by the
     * form field name. The file goes under that field name with its own file name, and the
     * customer id plus four empty text parts fill the remaining arguments of each Api method.
     */
    private void uploadFile(String img, final String customerId, String name) {
        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.DialogTheme);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait.....");
        progressDialog.show();

        File file = new File(img);
        // The file body is built from the path, so the file is read only when Retrofit writes the
        // request.
        RequestBody fileBody = RequestBody.create(MediaType.parse("*/*"), file);
        MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData(name, file.getName(), fileBody);

        RequestBody customerIdRequest = RequestBody.create(MediaType.parse("text/plain"), customerId);
        // One empty part is reused for all four blank arguments.
        RequestBody emptyPart = RequestBody.create(MediaType.parse("text/plain"), "");

        Api api = Appconfig.getRetrofit().create(Api.class);
        Call<Resp_result> uploadImage = null;

        // name is always one of the five field names passed by showAndUpload, and each one selects
        // its own Api method.
        if (name.equals("image")) {
            uploadImage = api.uploadImage(fileToUpload, customerIdRequest, emptyPart, emptyPart, emptyPart, emptyPart);
        } else if (name.equals("aadhar_card_front")) {
            uploadImage = api.uploadAadharCardFront(fileToUpload, customerIdRequest, emptyPart, emptyPart, emptyPart, emptyPart);
        } else if (name.equals("aadhar_card_back")) {
            uploadImage = api.uploadAadharCardBack(fileToUpload, customerIdRequest, emptyPart, emptyPart, emptyPart, emptyPart);
        } else if (name.equals("driving_licence")) {
            uploadImage = api.uploadDrivingLicence(fileToUpload, customerIdRequest, emptyPart, emptyPart, emptyPart, emptyPart);
        } else if (name.equals("driving_licence_back")) {
            uploadImage = api.uploadDrivingLicenceBack(fileToUpload, customerIdRequest, emptyPart, emptyPart, emptyPart, emptyPart);
        }

        // enqueue runs the call off the main thread and delivers onResponse and onFailure back on
        // it, so the callbacks can touch the dialog and show toasts.
        uploadImage.enqueue(new Callback<Resp_result>() {
            @Override
            public void onResponse(Call<Resp_result> call, retrofit2.Response<Resp_result> response) {
                Resp_result responseCall = response.body();
                progressDialog.dismiss();
                // Cleared on every response, success or not, in the same way as the form-upload
                // path.
                imageProfile = "";
                imageLicence = "";
                imageLicenceBack = "";
                imageAadhar = "";
                imageAadharBack = "";

                // a non-2xx answer has no body: the upload failed
                int status = responseCall == null ? 2 : responseCall.getStatus();
                if (status == 1) {
                    checkKYCStatus(KYCActivity.this.customerId);
                    Toast.makeText(KYCActivity.this, "Image Uploaded Successfully", Toast.LENGTH_SHORT).show();
                } else if (status == 2) {
                    Toast.makeText(KYCActivity.this, "Uploading Failed", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<Resp_result> call, Throwable t) {
                progressDialog.dismiss();
                // SocketTimeoutException extends IOException, so it has to be tested first; any
                // other IOException is reported as "Timeout".
                if (t instanceof SocketTimeoutException) {
                    Toast.makeText(KYCActivity.this, "Connection Timeout", Toast.LENGTH_SHORT).show();
                } else if (t instanceof IOException) {
                    Toast.makeText(KYCActivity.this, "Timeout", Toast.LENGTH_SHORT).show();
                } else if (call.isCanceled()) {
                    Toast.makeText(KYCActivity.this, "Call was cancelled forcefully", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(KYCActivity.this, "Network Error : " + t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            }

        });

    }


    /**
     * Asks the server for the customer's stored document URLs and hands the raw reply to
     * getResponseDetail. It closes the loading dialog that checkKYCStatus left open for it, and a
     * lost connection opens the retry dialog.
     */
    public void getCustomerDetails(String customerId, String key) {
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/masterpanel/api/api/customer_details",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            ProgressUtils.cancelLoading();
                            getResponseDetail(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ProgressUtils.cancelLoading();
                            String message = error.getMessage();

                            if (error instanceof NoConnectionError) {
                                refereshInternet();
                            } else if (error instanceof ServerError) {

                            } else if (error instanceof NetworkError) {

                            }
                        }
                    }) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    // The JSON body is built by string concatenation, so a customer id containing
                    // a double quote would produce invalid JSON.
                    String PostBody = "{\"customer_id\":\"" + customerId + "\"}";
                    return PostBody.getBytes();
                }
                @Override
                public Map<String, String> getHeaders() {
                    // This request also sends the customer id as User-ID and the stored token as
                    // User-Agent, which the status request does not send.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Client-Service", "frontend-client");
                    params.put("Auth-Key", "YOUR_AUTH_KEY");
                    params.put("Content-Type", "application/json");
                    params.put("User-ID", customerId);
                    params.put("User-Agent", key);
                    return params;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    return params;

                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueue requestQueue = Volley.newRequestQueue(KYCActivity.this);
            requestQueue.add(stringRequest);
        } catch (Exception e) {

        }
    }

    /**
     * Reads the five document URLs from a status "1" reply and loads them into the slots. The
     * selfie and both licence images load every time, while each Aadhar side is shown, locked and
     * made tappable only when its URL differs from the server's empty marker. A missing key throws
     * JSONException, which is logged and leaves the slots as they are.
     */
    public void getResponseDetail(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            String status = obj.getString("status");

            if (status.equals("1")) {

                String image = obj.getString("image");
                String aadhar_card_front = obj.getString("aadhar_card_front");
                String aadhar_card_back = obj.getString("aadhar_card_back");
                String driving_licence = obj.getString("driving_licence");
                String driving_licence_back = obj.getString("driving_licence_back");

                // fit() scales the download to the target view's measured size.
                Picasso.with(this).load(image).fit().into(imgSelfie);
                Picasso.with(this).load(driving_licence).fit().into(imgDrivLicense);
                Picasso.with(this).load(driving_licence_back).fit().into(imgDrivLicenseBack);

                // Tapping a loaded image opens it at full size in imageDialog under a readable
                // title.
                imgSelfie.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        imageDialog(image, "Profile Picture");
                    }
                });
                imgDrivLicense.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        imageDialog(driving_licence, "Driving Licence");
                    }
                });
                // the server returns its bare base URL when no document was uploaded
                if (!aadhar_card_front.equals("http://203.0.113.10/~account/app/")) {
                    imgLockAdharF.setVisibility(View.VISIBLE);
                    Picasso.with(this).load(aadhar_card_front).fit().into(imgAadharFront);
                    imgAadharFront.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            imageDialog(aadhar_card_front, "Aadhar Card(Front)");
                        }
                    });
                }
                if (!aadhar_card_back.equals("http://203.0.113.10/~account/app/")) {
                    imgLockAdharBack.setVisibility(View.VISIBLE);
                    Picasso.with(this).load(aadhar_card_back).fit().into(imgAadharBack);
                    imgAadharBack.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            imageDialog(aadhar_card_back, "Aadhar Card(Back)");
                        }
                    });
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows a non-cancelable dialog whose only button reruns the whole status check with the
     * stored customer id.
     */
    private void refereshInternet() {
        final Dialog dialog = new Dialog(KYCActivity.this);
        dialog.setContentView(R.layout.internet_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent
        );
        TextView buttonText = dialog.findViewById(R.id.textPayNow);
        buttonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check starts before the dialog is dismissed; the order does not matter,
                // because the request is asynchronous.
                checkKYCStatus(customerId);
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * POSTs the customer id as JSON and reads back a status. "1" locks the selfie and both licence
     * slots and goes on to the details request, "0" leaves every slot open, and "2" shows the
     * pending-review dialog.
     */
    public void checkKYCStatus(String customerId) {
        // The loading dialog opened here stays up through the chained details request on status
        // "1"; the other statuses, the parse failure and the error listener close it here.
        ProgressUtils.showLoadingDialog(this);
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/masterpanel/api/api/kyc_status",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                JSONObject obj = new JSONObject(response);
                                String status = obj.getString("status");

                                if (status.equals("1")) {
                                    imgLockDriv.setVisibility(View.VISIBLE);
                                    imgLockDrivBack.setVisibility(View.VISIBLE);
                                    imgLockImage.setVisibility(View.VISIBLE);
                                    // The status-check dialog is not closed on this branch,
                                    // because getCustomerDetails closes it when its own reply or
                                    // error arrives.
                                    getCustomerDetails(customerId, tokenKey);

                                } else if (status.equals("0")) {
                                    ProgressUtils.cancelLoading();

                                } else if (status.equals("2")) {
                                    ProgressUtils.cancelLoading();
                                    pendingDialog();

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                ProgressUtils.cancelLoading();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ProgressUtils.cancelLoading();
                            String message = error.getMessage();
                            if (error instanceof NoConnectionError) {
                                message = "No Internet Connection";
                            } else if (error instanceof ServerError) {
                                message = "Server Error";
                            } else if (error instanceof NetworkError) {
                                message = "Network Error";
                            }

                            // The mapped label, or the raw Volley message when no class matched,
                            // is shown directly.
                            Toast.makeText(KYCActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                        }
                    }) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    String PostBody = "{\"customer_id\":\"" + customerId + "\"}";
                    return PostBody.getBytes();
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Client-Service", "frontend-client");
                    params.put("Auth-Key", "YOUR_AUTH_KEY");
                    params.put("Content-Type", "application/json");
                    return params;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    return params;

                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueue requestQueue = Volley.newRequestQueue(KYCActivity.this);
            requestQueue.add(stringRequest);
        } catch (Exception e) {

        }
    }

    /**
     * Opens a cancelable dialog that shows one server image with pinch zoom and a rotate button.
     * Each tap turns the image and the button icon together by a further 90 degrees, tracked in
     * the count field.
     */
    public void imageDialog(String image, String header) {
        final Dialog dialog = new Dialog(KYCActivity.this);
        dialog.setContentView(R.layout.image_dialog);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent
        );
        // Reset on every open, so a new dialog starts at step 0 while its views start unrotated.
        count = 0;

        final ImageView imageRot = dialog.findViewById(R.id.imageRot);
        final ZoomageView imageDoc = dialog.findViewById(R.id.imgDoc);
        TextView close = dialog.findViewById(R.id.tvClose);
        TextView name = dialog.findViewById(R.id.textName);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        name.setText(header);
        Picasso.with(this).load(image).fit().into(imageDoc);

        imageRot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps step through 90, 180, 270 and then 360 degrees, with count moving
                // 0→1→2→3→0; the fourth tap sets 360, which looks the same as 0, so a fifth tap
                // gives 90 again.
                if (count == 0) {
                    count++;
                    imageDoc.setRotation(90);
                    imageRot.setRotation(90);
                } else if (count == 1) {
                    count++;
                    imageDoc.setRotation(180);
                    imageRot.setRotation(180);
                } else if (count == 2) {
                    count++;
                    imageDoc.setRotation(270);
                    imageRot.setRotation(270);
                } else if (count == 3) {
                    count = 0;
                    imageDoc.setRotation(360);
                    imageRot.setRotation(360);
                }
            }
        });
        dialog.show();
    }


    /**
     * Shown when the status is "2". The dialog cannot be dismissed by back or an outside touch, so
     * its close text is the only way out.
     */
    public void pendingDialog() {
        final Dialog dialog = new Dialog(KYCActivity.this);
        dialog.setContentView(R.layout.pending_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent
        );
        TextView closeText = dialog.findViewById(R.id.textClose);
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity's back handling is used here instead of dismissing the dialog, so
                // closing it leaves the screen.
                onBackPressed();
            }
        });
        dialog.show();
    }
}
