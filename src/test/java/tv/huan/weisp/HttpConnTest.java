/*
 * Exercises HttpConn against the stub server. It tests httppost with a query and a form,
 * reportHttpPost with a ready-made body, getContent, and downloadFile on a present file, a missing
 * file and a stopped server.
 */
package tv.huan.weisp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.ApiServer;
import tv.huan.weisp.dao.Constant;
import tv.huan.weisp.dao.impl.MicroUserInfoImpl;
import tv.huan.weisp.net.HttpConn;

@RunWith(RobolectricTestRunner.class)
public class HttpConnTest {

	private ApiServer server;
	private HttpConn conn = new HttpConn();

	@Before
	public void setUp() throws Exception {
		server = ApiServer.start();
	}

	@Test
	public void httppostSendsTheQueryAndTheFormAndReportHttpPostAString() throws Exception {
		String userId = new MicroUserInfoImpl().getUserId();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("subscribe", "113");
		// The query unsubscribes 101 and the form subscribes 113. Both take effect, and the answer
		// comes back as text with its trailing newline.
		assertEquals("{\"status\":\"success\"}\n", conn.httppost(Constant.DEFAULT_URL + "update_user_channels?unsubscribe=101", params));
		assertTrue(server.userChannels(userId).contains("113"));
		assertFalse(server.userChannels(userId).contains("101"));

		// The body is passed already encoded as name=value pairs.
		conn.reportHttpPost(Constant.DEFAULT_URL + "update_user_channels", "user_id=" + userId + "&subscribe=101");
		assertTrue(server.userChannels(userId).contains("101"));
		// An unknown call gives null.
		assertNull(conn.httppost(Constant.DEFAULT_URL + "no_such_call", null));
	}

	@Test
	public void getContentAndDownloadFile() throws Exception {
		assertTrue(conn.getContent(Constant.DEFAULT_URL + "get_tags").startsWith("[{\"name\":\"科技\"}"));
		// Files are served from the server root, outside /vapi/.
		String base = Constant.DEFAULT_URL.replace("/vapi/", "");
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "icon.png");
		assertTrue(conn.downloadFile(base + "/images/icon_a.png", file));
		// The saved file matches the copy under stubs byte for byte.
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(new File("stubs/images/icon_a.png").toPath()),
				Files.readAllBytes(file.toPath())));
		// A missing file is not written from the server's error page.
		File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.png");
		assertFalse(conn.downloadFile(base + "/images/missing.png", missing));
		assertFalse(missing.exists());
		server.stop();
		try {
			// With the server stopped, the download reports false.
			assertFalse(conn.downloadFile(base + "/images/icon_a.png", file));
		} finally {
			server.restart();
		}
	}
}
