package com.cyvirio.android.acetm.common.internal;

import android.Manifest;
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
 * 실패한 로그를 파일에 저장하는 기능을 제공한다.
 * 권한이 있으면 외부 디렉토리에 저장하고, 실패하면 내부 디렉토리에 저장한다.
 */
public final class FailedLogStore {

    private final static String TAG = "dsa";

    /**
     * 내부 디렉토리에 생성된 작업 파일 바로 가기{@link File} 객체
     * <br>
     * @param context     {@link Context} 객체
     * @return      작업 파일
     */
    @NonNull
    private static File getFailedLogFile (@NonNull final Context context) {
        // The working copy lives in app-private storage and needs no permission.
        String path = context.getFilesDir().getAbsolutePath() + "/"
                + "aceFailedLog.json";
                            return new File(path);
    }

    /**
     * 외부 디렉토리에 생성된 백업 파일 바로가기
     * <br>
     * @return      생성된 백업 파일
     */
    @NonNull
    private static File getBackupFile() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/nhn/ace/temp/backup/";
        File folder = new File(path);
        // mkdirs() also returns false when the folder already exists, so this log alone does not
        // mean the path is unusable; the file is returned either way.
        if (! folder.mkdirs()) {
            LocalLogger.error(TAG, "디렉토리 생성 실패: " + folder.getAbsolutePath());
        }
        return new File(folder.getAbsolutePath()
                        + "/"
                        + "aceFailedLog.json");
    }

    /**
     * 내부 디렉토리에서 실패한 로그 정보를 가져온다.
     *
     * @param context     {@link Context} 객체
     *
     * @return      파일의 내용
     */
    @Nullable
    private static String readFromInternal(@NonNull final Context context) {

        final File file = getFailedLogFile(context);
        if (! file.exists()) {
            return null;
        }
        return readFile(file);
    }

    /**
     * 외부 디렉토리에 백업된 실패한 로그 정보를 가져온다.
     *
     * @return      파일의 내용
     */
    @RequiresPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    @Nullable
    private static String readFromExternal() {

        final File file = getBackupFile();
        if (! file.exists()) {
            return null;
        }
        return readFile(file);

    }

    /**
     * 실패 로그의 정보를 파일에서 읽어온다.
     * 파일의 내용은 String 형식으로 반환한다.
     *
     * @param file      데이터를 읽어올 파일
     *
     * @return      파일의 내용
     */
    @Nullable
    private static String readFile(@NonNull final File file) {
        // Returns null if the file cannot be opened or read; an empty file gives an empty string,
        // which callers treat like a missing one.
        FileReader reader = null;
        BufferedReader bufferedReader = null;
        String content = null;

        try {
            reader = new FileReader(file);
            bufferedReader = new BufferedReader(reader);

            StringBuilder builder = new StringBuilder();
            char[] buffer = new char[1024];
            int len;

            while ((len = bufferedReader.read(buffer, 0, buffer.length)) != -1) {
                builder.append(buffer, 0, len);
            }

            content = builder.toString();
        }
        catch (FileNotFoundException fex) {
            fex.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }

            // Closed separately so the FileReader is still released when the BufferedReader was
            // never created.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        return content;
    }

    /**
     * 실패 로그의 정보를 읽어온다.
     *      내부와 외부 디렉토리를 확인한다.
     * <br>
     * @param context     {@link Context} 객체
     * @return      실패 로그 정보를 가진 {@link JSONArray}
     */
    @SuppressLint("MissingPermission")
    @Nullable
    public synchronized static JSONArray loadFailedLogs(@NonNull final Context context) {
        // Internal storage wins; the external backup is read only when the internal file is
        // missing or empty and read permission is granted.
        String jsonString = readFromInternal(context);

        // 내부에 없는데 외부에 있는 경우
        if (TextUtils.isEmpty(jsonString)) {
            boolean hasPermission = PermissionChecker.hasPermission(
                                                        context,
                                                        Manifest.permission.READ_EXTERNAL_STORAGE);
            if (hasPermission) {
                jsonString  = readFromExternal();
            }
        }

        JSONArray array = null;
        if (! TextUtils.isEmpty(jsonString)) {
            try {
                // Malformed content is logged and yields null, the same result as having no stored
                // logs.
                array = new JSONArray(jsonString);
            }
            catch (JSONException jse) {
                jse.printStackTrace();
            }
        }
        return array;
    }

    /**
     * 실패 로그 정보를 기록한다.
     * 외부 디렉토리에 기록하지 못한 경우에만 내부 디렉토리에 기록한다.
     */
    @SuppressLint("MissingPermission")
    private static boolean writeFailedLogs (@NonNull final Context context, @NonNull final JSONArray jsonArray) {
        boolean isWriteBackup = false;
        boolean hasPermission = PermissionChecker.hasPermission(
                                                             context,
                                                             Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasPermission) {
            isWriteBackup = writeToExternal(jsonArray.toString());
            if (isWriteBackup) {
                // The external copy now holds the latest logs, so an older internal copy must not
                // shadow it on the next load.
                getFailedLogFile(context).delete();
            }
        }

        // Short-circuits: the internal copy is written only when the external write was skipped
        // for lack of permission or failed.
        return isWriteBackup || writeToInternal(context, jsonArray.toString());
    }

    /**
     * Merges stored logs with the new batch under the class lock, so no other save in this class
     * runs between the load and the write. Entries that are not JSON objects are dropped from
     * both.
     */
    @SuppressLint("MissingPermission")
    public static synchronized boolean appendFailedLogs (@NonNull final Context context, @NonNull final JSONArray jsonArray) {

        // 저장되어 있는 실패 로그
        JSONArray   _loadJsonArray = null;
        // 갱신되는 실패 로그 배열
        JSONArray   _willSaveJsonArray = new JSONArray();
        // 현재 시도하다 실패한 로그 배열
        JSONArray   _failedJsonArray = jsonArray;
        // 실패 로그 정보들을 읽어온다.
        _loadJsonArray = loadFailedLogs(context);

        if (null == _loadJsonArray) {
            LocalLogger.debug(TAG, "_loadJsonArray is null.");
        }
        else {
            LocalLogger.debug(TAG, String.format(Locale.getDefault(), "_loadJsonArray.length(): %d", _loadJsonArray.length()));
        }

        if (null != _loadJsonArray && _loadJsonArray.length() > 0) {
            for (int i = 0; i < _loadJsonArray.length(); i++) {
                JSONObject failedItem = _loadJsonArray.optJSONObject(i);
                if (null != failedItem) {
                    _willSaveJsonArray.put(failedItem);
                }
            }
        }
        else {
            LocalLogger.info(TAG, "저장된 실패 로그가 없습니다.");
        }

        //
        // _willSaveJsonArray 갱신한다.
        //
        // 최대 저장 크기는 99개로 한다.
        // 이전 저장 정보 + 현재 실패 로그의 길이가 99개가 넘는 경우 처리한다.
        //
        if ((_willSaveJsonArray.length() > 0)
                && ((_willSaveJsonArray.length() + _failedJsonArray.length())
                            > 99)) {

            // Number of oldest stored entries to drop so stored plus new fits in 99. Example: 80
            // stored and 30 new gives 80 + 30 - 99 = 11, leaving 69 + 30 = 99.
            int absCount = Math.min(_willSaveJsonArray.length(),
                               _willSaveJsonArray.length() + _failedJsonArray.length() - 99);

            Logger.error(TAG, String.format(Locale.getDefault(), "sliceFailedLogCount: %d", absCount));

            // JSONArray.remove()는 API 19 미만에서 사용할 수 없어서 범위 제거로 대체합니다.
            try {
                // Index 0 holds the oldest entry, because new items are always appended at the
                // end.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {          // value: 19
                    for (int i = 0; i < absCount; i++) {
                        _willSaveJsonArray.remove(0);
                    }
                }
                else {
                    _willSaveJsonArray = JsonUtils.removeRange(0, absCount, _willSaveJsonArray);
                }
            }
            catch (IndexOutOfBoundsException ie) {
                // If trimming throws, the error is logged and saving continues with the list as
                // far as it was trimmed.
                Logger.error(TAG, new ErrorReport(ie, "오래된 실패 로그 버리는 과정에 예외 발생").toString());
            }
            catch (UnsupportedOperationException ue) {
                Logger.error(TAG, new ErrorReport(ue, "오래된 실패 로그 버리는 과정에 예외 발생").toString());
            }
        }

        // Only the range helper reassigns the list, so this keeps a null result from it away from
        // put().
        if (_willSaveJsonArray == null) {
            _willSaveJsonArray = new JSONArray();
        }
        LocalLogger.debug(TAG, String.format(Locale.getDefault(),
                                              "_willSaveJsonArray.length(): %d, jsonArray.length(): %d",
                                              _willSaveJsonArray.length(),
                                              jsonArray.length()));

        // Trimming touches only stored entries; every object in the new batch is appended after
        // them.
        for (int i = 0; i < _failedJsonArray.length(); i++) {
            JSONObject failedItem = _failedJsonArray.optJSONObject(i);
            if (null != failedItem) {
                _willSaveJsonArray.put(failedItem);
            }
        }
        LocalLogger.debug(TAG, String.format(Locale.getDefault(), "(%d) 개의 실패로그들을 저장합니다.", _willSaveJsonArray.length()));
        return writeFailedLogs(context, _willSaveJsonArray);
    }

    /**
     * Overwrites the stored logs with exactly this array: no merge with earlier content and no
     * 99-entry limit.
     */
    @SuppressLint("MissingPermission")
    public synchronized static boolean saveFailedLogs (@NonNull final Context context, @NonNull final JSONArray jsonArray) {
        return writeFailedLogs(context, jsonArray);
    }

    /**
     * 내부 디렉토리에 실패 로그 정보를 저장한다.
     * <br>
     * @param context     {@link Context} 객체
     * @param jsonString         기록할 수집로그 정보
     * @return      기록 결과 (true: 성공, false: 실패)
     */
    private static boolean writeToInternal (@NonNull final Context context, @NonNull final String jsonString) {
        File file = getFailedLogFile(context);
        boolean isSuccess = writeFile(file, jsonString);
        return isSuccess;
    }

    /**
     * 외부 디렉토리에 실패 로그 정보를 저장한다.
     * <br>
     * @param jsonString         기록할 수집로그 정보
     * @return      기록 결과 (true: 성공, false: 실패)
     */
    @RequiresPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    private static boolean writeToExternal (@NonNull final String jsonString) {
        File file = getBackupFile();
        boolean isSuccess = writeFile(file, jsonString);
        return isSuccess;
    }

    /**
     * 실패 로그의 정보를 기록한다.
     *
     * <br>
     * @param file         기록할 파일
     * @param jsonString         기록할 수집로그 정보
     * @return      기록 결과 (true: 성공, false: 실패)
     */
    private static boolean writeFile(@NonNull final File file,@NonNull final String jsonString) {
        FileWriter writer = null;
        BufferedWriter bufferedWriter = null;
        boolean write = false;

        try {
            // FileWriter without the append flag truncates the file, so every save rewrites the
            // whole array.
            writer = new FileWriter(file);
            bufferedWriter = new BufferedWriter(writer);

            bufferedWriter.write(jsonString);
            bufferedWriter.flush();
            write = true;
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
            write = false;
        }
        finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }

            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        return write;
    }
}
