package com.cyvirio.android.acetm.common.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 재전송에 실패한 로그를 파일로 저장합니다.
 * 파일 이름: `aceFailedLog.json`
 */
public final class FailedLogStore {
    public static final String TAG = "ert";

    /**
     * 앱의 내부 파일 경로에서 실패로그파일 객체를 반환합니다.
     * @param context 앱의 내부 파일 경로를 반환할 때 사용하는 컨텍스트 객체
     * @return 실패로그파일 객체
     */
    public static File getInternalLogFile(@NonNull Context context) {
        final File dirSaveTo = context.getFilesDir();
        // Only builds the path. The file may not exist, and readInternalLog checks for that before
        // reading.
        return new File(dirSaveTo.getAbsolutePath() + "/aceFailedLog.json");
    }

    /**
     * 외장메모리 안의 디렉터리 경로를 생성하여 그 경로에 있는 실패로그파일 객체를 반환합니다.
     * @return 실패로그파일 객체
     */
    public static File getExternalLogFile() {
        final File extStorageRootDir = Environment.getExternalStorageDirectory();
        final File dirSaveTo = new File(extStorageRootDir.getAbsolutePath() + "/nhn/ace/temp/backup/");
        // mkdirs() also returns false when the directory already exists, so this error is logged
        // on every call after the first. The file object is returned either way.
        if(!dirSaveTo.mkdirs()){ // 경로에 폴더 만들기
            AceLogger.error(TAG, "failed make directory: " + dirSaveTo.getAbsolutePath());
        }
        return new File(dirSaveTo.getAbsolutePath() + "/aceFailedLog.json");
    }

    /**
     * 내부 경로에서 실패로그를 읽어 문자열을 반환합니다.
     * @param context 내부 경로를 잡는데 사용할 컨텍스트(액티비티)
     * @return 읽은 로그 문자열. 내부 경로에 실패로그파일이 없는 경우에는 null
     */
    @Nullable
    public static String readInternalLog(@NonNull final Context context){
        final File fileLogSaved = getInternalLogFile(context);
        if(!fileLogSaved.exists()){ // 저장된 로그 파일이 없는 경우
            return null;
        }
        return readFile(fileLogSaved); // String 으로 받기
    }

    /**
     * 외부(External Storage) 메모리에서 실패로그를 읽어 문자열을 반환합니다.
     * @return 읽은 로그 문자열. 외부메모리 디렉터리에 실패로그파일이 없는 경우에는 null
     */
    @RequiresPermission("android.permission.READ_EXTERNAL_STORAGE")
    @Nullable
    public static String readExternalLog(){
        final File fileLogSaved = getExternalLogFile();
        if(!fileLogSaved.exists()){ // 저장된 로그 파일이 없는 경우
            return null;
        }
        return readFile(fileLogSaved); // String 으로 받기
    }

    /**
     * 파일 객체의 확장자(전체 파일 이름)와 관계없이 파일을 읽어 문자열로 반환합니다.
     * @param file 읽어들일 파일 객체
     * @return 문자열로 읽어들인 파일 내용
     */
    @Nullable
    public static String readFile(File file){
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        String jsonStrLogLoaded;
        try {
            fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);
            StringBuilder stringBuilder = new StringBuilder();
            char[] tmp = new char[1024];
            int num;
            // Reads in 1024-character chunks until read() returns -1, so files of any size are
            // read whole. An empty file yields "", not null.
            while ((num = bufferedReader.read(tmp, 0, tmp.length)) != -1) {
                stringBuilder.append(tmp, 0, num);
            }
            jsonStrLogLoaded = stringBuilder.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closing the BufferedReader also closes the FileReader beneath it. The second close
            // is harmless.
            if(bufferedReader != null){
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(fileReader != null){
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonStrLogLoaded;
    }

    /**
     * 디바이스에 저장된 실패한 로그들을 읽어 JsonArray 객체로 반환합니다.<br/>
     * 외부 메모리 사용 권한을 허락 받지 않았거나 실패 로그가 존재하지 않는 경우에는 null 을 반환합니다.
     * @param context 객체의 내부 경로를 생성할 때 사용할 Context
     * @return 로딩된 실패로그들을 저장한 JSONArray 객체. 실패로그 자체가 존재하지 않거나 예외 발생 시 null
     */
    @Nullable
    @SuppressLint("MissingPermission")
    public synchronized static JSONArray loadFailedLogs(@NonNull final Context context){
        String jsonStrLogLoaded = readInternalLog(context);
        // The internal file wins. The external copy is read only when the internal one is missing
        // or empty and read permission is granted, or on API 30+ "all files access", as writeLogs checks.
        if(TextUtils.isEmpty(jsonStrLogLoaded) && (PermissionUtils.hasPermission(context, "android.permission.READ_EXTERNAL_STORAGE")
                || (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && Environment.isExternalStorageManager()))){
            jsonStrLogLoaded = readExternalLog();
        }
        if(!TextUtils.isEmpty(jsonStrLogLoaded)){
            try {
                // Content that is not a JSON array is treated like no saved logs. An append after
                // that overwrites the file.
                return new JSONArray(jsonStrLogLoaded);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * 재전송에 실패한 로그들을 JSON(JsonArray 의 문자열)포맷으로 파일에 저장합니다.
     * @param context 로그 저장 경로를 잡을 때 사용할 Context
     * @param jsonArray 실패 로그 데이터를 저장한 JsonArray 객체
     * @return 성공 시 true
     */
    @SuppressLint("MissingPermission")
    public synchronized static boolean saveFailedLogs(@NonNull Context context, @NonNull JSONArray jsonArray){
        return writeLogs(context, jsonArray);
    }

    /**
     * appends failedLogs
     * @param context 로그 저장 경로를 잡을 때 사용할 Context
     * @param jsonArray 실패 로그 데이터를 저장한 JsonArray 객체
     * @return 성공 시 true
     */
    @SuppressLint("MissingPermission")
    public synchronized static boolean appendFailedLogs(@NonNull Context context, @NonNull JSONArray jsonArray) {
        // The load, trim and write below run as one read-modify-write. The class lock keeps saves
        // and appends from interleaving. writeLogs called directly is not locked.
        JSONArray willSaveJsonArray = new JSONArray();
        JSONArray loadJsonArray = loadFailedLogs(context);

        if (loadJsonArray == null) {
            AceLogger.debug(TAG, "_loadJsonArray is null.");
        } else {
            AceLogger.debug(TAG, String.format(Locale.getDefault(), "_loadJsonArray.length(): %d", loadJsonArray.length()));
        }

        if (loadJsonArray == null || loadJsonArray.length() <= 0) {
            AceLogger.info(TAG, "저장된 실패 로그가 없습니다.");
        } else {// 기존에 저장된 실패로그들이 있을 때
            for (int i = 0; i < loadJsonArray.length(); i++) {
                // Entries that are not JSON objects are dropped here and never written back.
                JSONObject jsonObject = loadJsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    willSaveJsonArray.put(jsonObject);
                }
            }
        }

        // 실패로그 배열이 최대 개수(99개)를 초과할 경우 초과된 갯수만큼 slice
        if (willSaveJsonArray.length() > 0 && (willSaveJsonArray.length() + jsonArray.length() > 99)) {
            int beforeRemoveCount = willSaveJsonArray.length();
            // Example: 80 stored and 30 new gives 110 > 99. The slice is 80 + 30 - 99 = 11,
            // leaving 69 + 30 = 99. The total lands on exactly 99 only when jsonArray holds at
            // most 99 entries.
            int sliceFailedLogCount = Math.min(beforeRemoveCount, beforeRemoveCount + jsonArray.length() - 99);
            ErrorLogger.wtf(TAG, String.format(Locale.getDefault(), "sliceFailedLogCount: %d", sliceFailedLogCount));
            try {
                for (int i = 0; i < sliceFailedLogCount; i++) {
                    // Removing index 0 repeatedly discards the oldest entries, because new ones
                    // are always appended after stored ones.
                    willSaveJsonArray.remove(0);
                }
            } catch (IndexOutOfBoundsException e) {
                ErrorLogger.wtf(TAG, new ErrorInfo(e, "오래된 실패 로그 버리는 과정에 예외 발생").toString());
                // On this path every stored log is discarded and only the new batch is written.
                willSaveJsonArray = new JSONArray(); // willSaveJsonArray에 문제가 있다고 판단하여 새롭게 생성
            }
        }

        AceLogger.debug(TAG, String.format(Locale.getDefault(), "_willSaveJsonArray.length(): %d, jsonArray.length(): %d", willSaveJsonArray.length(), jsonArray.length()));

        // 인자로 받은 jsonArray 값을 willSaveJsonArray에 추가
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject != null) {
                willSaveJsonArray.put(jsonObject);
            }
        }
        AceLogger.debug(TAG, String.format(Locale.getDefault(), "(%d) 개의 실패로그들을 저장합니다.", willSaveJsonArray.length()));
        // Writes the whole merged array and replaces the file's previous content.
        return writeLogs(context, willSaveJsonArray);
    }

    @SuppressLint("MissingPermission")
    public static boolean writeLogs(@NonNull Context context, @NonNull JSONArray _willSaveJsonArray) {
        boolean isSuccess = false;
        // API 30 and above needs the "all files access" grant rather than WRITE_EXTERNAL_STORAGE
        // for this path.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            if (Environment.isExternalStorageManager()) { //시스템설정에서 "모든 파일 관리 허용" 설정 필요
                AceLogger.debug(TAG, "write at external storage on Build.VERSION_CODES.R");
                String jsonStrLogToWrite = _willSaveJsonArray.toString();
                isSuccess = writeExternalLog(jsonStrLogToWrite);
            }
        } else {
            if (PermissionUtils.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) { // 외부메모리 사용 권한
                AceLogger.debug(TAG, "write at external storage");
                String jsonStrLogToWrite = _willSaveJsonArray.toString();
                isSuccess = writeExternalLog(jsonStrLogToWrite);
            }
        }
        // 외부 메모리에 저장하지 못한 경우 내부 메모리에 파일을 만든다.
        AceLogger.debug(TAG, "write at internal storage");
        // The internal file is written only when the external write was skipped or failed. After a
        // successful external write, any internal file left from an earlier run is removed.
        if (!isSuccess) {
            String jsonStrLogToWrite = _willSaveJsonArray.toString();
            if (!writeInternalLog(context, jsonStrLogToWrite)) {
                return false;
            }
        } else {
            getInternalLogFile(context).delete();
        }

        // True when either location was written.
        return true;
    }

    /**
     * 내부 경로에 문자열을 JSON 포맷으로 파일을 만들어 작성합니다.
     * @param context 내부 경로를 잡는데 사용할 컨텍스트(액티비티)
     * @param jsonStrLogToWrite 파일에 작성할 문자열
     * @return 저장 성공 시 true
     */
    public static boolean writeInternalLog(@NonNull final Context context, @NonNull final String jsonStrLogToWrite){
        final File fileLogToWrite = getInternalLogFile(context);
        return writeFile(fileLogToWrite, jsonStrLogToWrite);
    }

    /**
     * 외부 메모리 경로에 문자열을 JSON 포맷으로 파일을 만들어 작성합니다.
     * @param jsonStrLogToWrite 파일에 작성할 문자열
     * @return 저장 성공 시 true
     */
    public static boolean writeExternalLog(@NonNull final String jsonStrLogToWrite){
        final File fileLogToWrite = getExternalLogFile();
        return writeFile(fileLogToWrite, jsonStrLogToWrite);
    }

    /**
     * 파일 객체에 문자열을 JSON 포맷으로 작성합니다.
     * @param fileLogToWrite 작성할 파일 객체
     * @param jsonStrLogToWrite 파일에 작성할 문자열
     * @return 저장 성공 시 true
     */
    public static boolean writeFile(@NonNull final File fileLogToWrite, @NonNull final String jsonStrLogToWrite){
        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;
        try{
            // FileWriter truncates an existing file, so each write replaces the whole log.
            fileWriter = new FileWriter(fileLogToWrite);
            bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(jsonStrLogToWrite);
            // The buffered text is flushed to the file here, so a write failure returns false.
            bufferedWriter.flush();
            return true;
        }catch (IOException e){
            e.printStackTrace();
            return false;
        }finally {
            if(bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileWriter != null){
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
