package com.lanrivel.evoapp.multipartclasses;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * KYC document uploads. Each method sends one document as a file part under that document's
 * name, the customer id, and the four other document fields (sent empty by KYCActivity).
 */
public interface Api {

    /** The file part is named "image". */
    @Multipart
    @POST("update_kyc")
    Call<Resp_result> uploadImage(@Part MultipartBody.Part file,
            @Part("customer_id") RequestBody customerId,
            @Part("aadhar_card_front") RequestBody aadharCardFront,
            @Part("aadhar_card_back") RequestBody aadharCardBack,
            @Part("driving_licence") RequestBody drivingLicence,
            @Part("driving_licence_back") RequestBody drivingLicenceBack);

    /** The file part is named "aadhar_card_front". */
    @Multipart
    @POST("update_kyc")
    Call<Resp_result> uploadAadharCardFront(@Part MultipartBody.Part file,
            @Part("customer_id") RequestBody customerId,
            @Part("image") RequestBody image,
            @Part("aadhar_card_back") RequestBody aadharCardBack,
            @Part("driving_licence") RequestBody drivingLicence,
            @Part("driving_licence_back") RequestBody drivingLicenceBack);

    /** The file part is named "aadhar_card_back". */
    @Multipart
    @POST("update_kyc")
    Call<Resp_result> uploadAadharCardBack(@Part MultipartBody.Part file,
            @Part("customer_id") RequestBody customerId,
            @Part("image") RequestBody image,
            @Part("aadhar_card_front") RequestBody aadharCardFront,
            @Part("driving_licence") RequestBody drivingLicence,
            @Part("driving_licence_back") RequestBody drivingLicenceBack);

    /** The file part is named "driving_licence". */
    @Multipart
    @POST("update_kyc")
    Call<Resp_result> uploadDrivingLicence(@Part MultipartBody.Part file,
            @Part("customer_id") RequestBody customerId,
            @Part("image") RequestBody image,
            @Part("aadhar_card_front") RequestBody aadharCardFront,
            @Part("aadhar_card_back") RequestBody aadharCardBack,
            @Part("driving_licence_back") RequestBody drivingLicenceBack);

    /** The file part is named "driving_licence_back". */
    @Multipart
    @POST("update_kyc")
    Call<Resp_result> uploadDrivingLicenceBack(@Part MultipartBody.Part file,
            @Part("customer_id") RequestBody customerId,
            @Part("image") RequestBody image,
            @Part("aadhar_card_front") RequestBody aadharCardFront,
            @Part("aadhar_card_back") RequestBody aadharCardBack,
            @Part("driving_licence") RequestBody drivingLicence);
}
