package com.fenlavan.heroxhero;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads one URL into a local file on its own thread and reports to Unity's
 * PackDownLoadManager. Type "1" uses the ...1 messages; any other type uses the ...2 messages.
 */
public class DownloadThread extends Thread
{

  // 파일을 저장할 주소 값
  private String mLocalPath;
  // 다운로드할 서버 주소
  private String mServerUrl;
  // 다운로드 상황을 담아 줄 값
  private int mProgress;
  // 다운로드 종류 구분용
  private String mType;
  // 값을 받아 준다.
  DownloadThread( String server_path, String local_path, String type) {
    mServerUrl = server_path;
    mLocalPath = local_path;
    mType = type;
  }

  @Override
  // 데이터를 돌린다.
  public void run() {
    int current;

    try {
      // URL 주소에서 받아온 값으로 url 세팅
      URL url = new URL(mServerUrl);
      // 커넥션 오픈
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      int len = conn.getContentLength();
      // 읽기 버퍼
      byte tmpByte[] = new byte[10000];
      InputStream is = conn.getInputStream();

      // 로컬 경로에 해당 파일을 생성
      File file = new File(mLocalPath);
      FileOutputStream fos = new FileOutputStream(file);

      // 지금까지 받은 바이트 수
      int total = 0;

      // 한 번에 최대 10000 바이트씩 받는다.
      while ( (current = is.read(tmpByte, 0, 10000)) > 0) {
        // 파일에 쓰고
        fos.write(tmpByte, 0, current);
        total += current;
        // progress 를 100 기준으로 계산
        mProgress = (int) (100.0f * total / len);

        // 타입 1 일 때
        if (mType.compareTo("1") == 0) {
          // Unity calls must run on the main thread. The runnable reads mProgress when it runs, so
          // it may report a newer value than the one at post time.
          Handler mHandler = new Handler(Looper.getMainLooper());
          mHandler.post(new Runnable() {
            @Override
            public void run() {
              // 유니티 쪽에 progress 를 전송
              UnityPlayer.UnitySendMessage("PackDownLoadManager", "ProgressChanged1", Integer.toString(mProgress));
            }
          });
        }
        // 그 외 타입일 때
        else {
          Handler mHandler = new Handler(Looper.getMainLooper());
          mHandler.post(new Runnable() {
            @Override
            public void run() {
              // 유니티 쪽에 progress 를 전송
              UnityPlayer.UnitySendMessage("PackDownLoadManager", "ProgressChanged2", Integer.toString(mProgress));
            }
          });
        }
      }

      // 종료 시에 스트림들을 닫아 준다.
      is.close();
      fos.close();
      // 연결 장치를 해제해 준다.
      conn.disconnect();

      // Completion is posted only after the streams are closed, so Unity sees a fully written
      // file.
      if (mType.compareTo("1") == 0) {
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
          @Override
          public void run() {

            // 완료 되었다고 유니티 쪽에 전송 해 준다.
            UnityPlayer.UnitySendMessage("PackDownLoadManager", "Completed1", "1");
          }
        });
      }
      else {
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
          @Override
          public void run() {

            // 완료 되었다고 유니티 쪽에 전송 해 준다.
            UnityPlayer.UnitySendMessage("PackDownLoadManager", "Completed2", "2");
          }
        });
      }
    }
    catch (MalformedURLException e) {
      // Errors are only logged, and Unity gets no completion message for them.
      Log.e("Hero", e.getMessage());
    }
    catch (IOException e) {
      Log.e("Hero", e.getMessage());
      e.printStackTrace();
    }
  }
}
