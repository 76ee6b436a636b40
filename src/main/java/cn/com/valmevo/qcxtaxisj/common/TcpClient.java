/*
 * Sends one request per call over a fresh TCP socket: a HeadBean header carrying id, message id
 * and body length, followed by the body, then reads back a header and exactly the announced number
 * of body bytes. The JSON helpers attach the app token, encode as UTF-8 with TCP_ACTION and decode
 * the reply; send without a host uses Config's server address and port.
 */
package cn.com.valmevo.qcxtaxisj.common;

import android.util.Log;

import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.net.util.CloseUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.json.JSONObject;

public class TcpClient {
    private static final String TAG = TcpClient.class.getSimpleName();

    public static TcpClient getInstance() {
        return TcpClientHolder.sInstance;
    }

    private static class TcpClientHolder {
        private static final TcpClient sInstance = new TcpClient();
    }

    /**
     * Puts the token into the caller's param object, so the passed JSONObject is changed. Throws
     * if the reply is not a JSON object.
     */
    public static JSONObject sendAction(Long id, JSONObject param) throws Exception {
        if(TaxiApp.self.getToken() != null) {
            param.put("token", TaxiApp.self.getToken());
            Log.i(TAG, "sendAction:token attached");
        }
        byte[] buf = TcpClient.send(id, Const.TCP_ACTION, param.toString().getBytes("UTF-8"));
        return new JSONObject(new String(buf, "UTF-8"));
    }

    public static String sendActionString(Long id, JSONObject param) throws Exception {
        if(TaxiApp.self.getToken() != null) {
            param.put("token", TaxiApp.self.getToken());
            Log.i(TAG, "sendActionString:token attached");
        }
        byte[] buf = TcpClient.send(id, Const.TCP_ACTION, param.toString().getBytes("UTF-8"));
        return new String(buf, "UTF-8");
    }

    public static byte[] send(Long id, JSONObject param) throws Exception {
        if(TaxiApp.self.getToken() != null) {
            param.put("token", TaxiApp.self.getToken());
            Log.i(TAG, "send:token attached");
        }
        return send(id, Const.TCP_ACTION, param.toString().getBytes("UTF-8"));
    }

    public static byte[] send(Long id, Integer msgId, byte[] buf) throws Exception {
        return send(Config.SERVER_IP, Config.SERVER_TCP_PORT, id, msgId, buf);
    }

    /**
     * Each call opens and closes its own socket; reads time out after 20 seconds without data, and
     * any I/O or protocol failure propagates to the caller.
     */
    public static byte[] send(String host, int port, Long id, Integer msgId, byte[] buf) throws Exception {
        Socket socket = null;
        ByteArrayOutputStream baos = null;
        try {
            Log.i(TAG, "host->" + host + ":port->" + port);
            socket = new Socket(host, port);
            socket.setSoTimeout(20 * 1000);
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();

            baos = new ByteArrayOutputStream(HeadBean.size() + buf.length);
            HeadBean head = new HeadBean();
            head.setId(id);
            head.setMsgId(msgId);
            head.setLength(buf.length);
            baos.write(head.toArrayBytes());
            baos.write(buf);

            out.write(baos.toByteArray());
            out.flush();

            byte[] head_buff = new byte[HeadBean.size()];
            int count = 0, index = 0;
            // read may return fewer bytes than asked, so this loops until the header is full; -1
            // before that means the peer closed.
            while (count < head_buff.length) {
                index = in.read(head_buff, count, head_buff.length - count);
                if(index < 0) {
                    throw new Exception("获取数据头错误");
                }
                count += index;
            }

            HeadBean head_info = HeadBean.parseHead(head_buff);
            // A header whose magic field differs from this value is rejected before its length is
            // used.
            if(head_info.getMagic() != 0x21000000) {
                throw new Exception("获取数据头错误");
            }

            int datalen = head_info.getLength();
            if(datalen < 0) {
                throw new Exception("获取数据内容错误");
            }
            byte[] chunk = new byte[8192];
            // Capacity is capped at one chunk; e.g. datalen 20000 is read as 8192, 8192 and 3616
            // bytes, each read limited to the remaining count so no bytes past the body are
            // consumed. A datalen of 0 returns an empty array.
            ByteArrayOutputStream data = new ByteArrayOutputStream(Math.min(datalen, chunk.length));
            count = 0;
            index = 0;
            while (count < datalen) {
                index = in.read(chunk, 0, Math.min(chunk.length, datalen - count));
                if(index < 0) {
                    throw new Exception("获取数据内容错误");
                }
                data.write(chunk, 0, index);
                count += index;
            }
            return data.toByteArray();
        } catch (Exception e) {
            throw e;
        } finally {
            CloseUtil.closeQuietly(baos);
            // Closing the socket also closes its streams.
            if(socket != null)
                socket.close();
        }
    }
}
