/*
 * Takes a JSON completion message from an FTP listener and reads its engine_code. It looks up that
 * engine's host address and port and forwards the unchanged message to that host as an IndexFile
 * request under the storage API name.
 */
package org.ixrilix.keyword.storage.server;

import org.json.JSONObject;
import org.ixrilix.common.network.socket.HostAddrPort;
import org.ixrilix.engine.console.EngineConsole;
import org.ixrilix.ftp.listener.FtpCompleteListener;
import org.ixrilix.open.api.client.ApiRequests;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 저장엔진컨트롤러에서 분석엔진으로 검색이 완료된 파일 리스트 전달
 *
 */
public class StorageIndexFileReceive implements FtpCompleteListener {
	private static final Logger logger = LoggerFactory.getLogger(StorageIndexFileReceive.class);

	@Override
	public void complete(String message) {
		// If the message is not a JSON object or has no engine_code, org.json throws, and nothing
		// here catches it.
		JSONObject obj = new JSONObject(message);
		String engineCode = obj.getString("engine_code");
		// Engine Code로 Host 정보 가져온다.
		HostAddrPort hostAddrPort = EngineConsole.getHostAddrPort(engineCode);
		ApiRequests.sendToReceiveMessage(hostAddrPort.getHostAddress()
				, hostAddrPort.getPort()
				, "org.ixrilix.keyword.storage.api"
				, "IndexFile"
				, message
				);
	}

}
