package com.torsabex.quanticpos.retrofit

import androidx.core.content.FileProvider
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceSettingManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPSSOManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.LoginResponse
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

// Suspend API calls that wrap the Retrofit service and turn any failure into UseCaseResult.Error.
object MPApiHelper {

    /**
     * Created once when the object is first used; every call below shares this service.
     */
    private var apiService: ApiInterface = RetrofitUtil.createBaseApiService()

    suspend fun uploadSyncLogs(fileName: ArrayList<File>): UseCaseResult<HashMap<String, Any>> {
        return try {
            val filesToUpload = ArrayList<MultipartBody.Part>()
            // Falls back to the installation ID while no terminal object is loaded, so uploaded
            // names always carry some device identifier.
            val terminalId = MPTerminalManager.terminalObject?.displayName ?: MPDeviceSettingManager.getInstalltionID()
            fileName.forEach {
                // The authority must match the manifest's provider entry, packageName plus
                // ".provider". A file outside the provider's configured paths makes this throw,
                // and the catch below turns that into Error.
                val uri = FileProvider.getUriForFile(
                        MPGlobalCache.globalContext,
                        MPGlobalCache.globalContext.packageName + ".provider",
                            it)
                // An unknown type becomes "", which toMediaTypeOrNull maps to null, so the part is
                // sent without a media type.
                val mimeType = MPGlobalCache.globalContext.getContentResolver().getType(uri) ?:""
                val fileBody = RequestBody.create(mimeType.toMediaTypeOrNull(), it)
                // The server-side name is channel_appType_terminal_fileName; for terminal T1 and
                // sync.log that gives <channel>_<appType>_T1_sync.log.
                val logFilePart = "${MPLocationManager.commChannel}_${MPUtility.getAndroidAppType()}_${terminalId}_${it.name}"
                // Every file goes under the same "logfile[]" field, so the server receives them as
                // one array.
                val requestLogFile = MultipartBody.Part.createFormData("logfile[]", logFilePart, fileBody)
                filesToUpload.add(requestLogFile)

            }

            // These headers carry no Content-Type, so they don't replace the multipart type and
            // its boundary.
            val requestInfo = apiService.uploadSyncLogs(MPSSOManager.getCommonApiHeaderWithoutContentType(), filesToUpload)
            val result = requestInfo.await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            // This also catches file and URI failures from building the parts, not only network
            // errors.
            UseCaseResult.Error(e)
        }
    }

    suspend fun uploadCommonLogs(commonLogFile: ArrayList<File>): UseCaseResult<HashMap<String, Any>> {
        return try {
            val lstLogFiles = ArrayList<MultipartBody.Part>()
            val terminalId = MPTerminalManager.terminalObject?.displayName ?: MPDeviceSettingManager.getInstalltionID()
            commonLogFile.forEach {
                //Make request body with file and media type
                val requestFile =
                    it.asRequestBody("multipart/form-data".toMediaTypeOrNull())
                //Create multipart file and add in colection
                val logFilePart = "${MPLocationManager.commChannel}_${MPUtility.getAndroidAppType()}_${terminalId}_${it.name}"
                val filePart = MultipartBody.Part.createFormData("logfile[]", logFilePart, requestFile)
                lstLogFiles.add(filePart)
            }
            val requestInfo =
                apiService.uploadCommonLogs(MPSSOManager.getCommonApiHeaderWithoutContentType(), lstLogFiles)
            val result = requestInfo.await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun loginSSOAuth(request:HashMap<String,String>,requestHeader:HashMap<String,Any>): UseCaseResult<LoginResponse> {
        return try {
          val requestInfo =  apiService.loginUserAsync(requestHeader,request)
            val result = requestInfo.await()
            UseCaseResult.Success(result)
        }catch (e:Exception){
            UseCaseResult.Error(e)
        }
    }


    suspend fun advanceSearchOrder(request: HashMap<String, Any>,headerMap:HashMap<String, Any>): UseCaseResult<HashMap<String, Any>> {

        return try {
             // Writes into the caller's own map, replacing any deviceID already there.
             headerMap.let {
                it["deviceID"] =  MPUtility.getDeviceID()
             }
            val requestInfo = apiService.advanceSearchOrders(headerMap, request)

            val result = requestInfo.await()
            UseCaseResult.Success(result)

        }catch (e:Exception){

            UseCaseResult.Error(e)
        }
    }


    suspend fun fetchorderdetail(request: HashMap<String, Any>,headerMap:HashMap<String,Any>): UseCaseResult<HashMap<String, Any>> {

        return  try {
            headerMap.let {
                it["deviceID"] = MPUtility.getDeviceID()
            }
            val requestInfo = apiService.fetchorderdetail(headerMap, request)
            val result = requestInfo.await()
            UseCaseResult.Success(result)
        }catch (e:Exception){
            UseCaseResult.Error(e)
        }
    }

    suspend fun ibxRefund(request:HashMap<String,Any>):UseCaseResult<HashMap<String, Any>>{
        return try {
            // Uses the shared common headers, unlike the tip adjust call, which takes headers from
            // the caller.
            val requestInfo = apiService.ibxRefund(MPSSOManager.getCommonApiHeader(),request)
            val result= requestInfo.await()
            UseCaseResult.Success(result)
        }catch (e:Exception){
            UseCaseResult.Error(e)
        }
    }

    suspend fun ibxTipAdjust(request:HashMap<String,Any>,headerMap:java.util.HashMap<String, Any>):UseCaseResult<HashMap<String, Any>>{
        return try {
            val req  = apiService.ibxTipAdjust(headerMap,request)
            val result = req.await()
            UseCaseResult.Success(result)

        }catch (e:Exception){
            UseCaseResult.Error(e)
        }
    }


    suspend fun loginWalk(request: HashMap<String,Any>):UseCaseResult<HashMap<String, Any>>{
        return try {
            // Sent without any header map.
            val requestInfo = apiService.loginWalk(request)
            val result= requestInfo.await()
            UseCaseResult.Success(result)
        }catch (e:Exception){
            UseCaseResult.Error(e)
        }
    }

    suspend fun checkWalkBalance(request: HashMap<String,Any>):UseCaseResult<HashMap<String, Any>>{
        return try {
            val requestInfo = apiService.loginWalk(request)
            val result= requestInfo.await()
            UseCaseResult.Success(result)
        }catch (e:Exception){
            UseCaseResult.Error(e)
        }
    }


}
