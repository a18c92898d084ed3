/*
 * Runs the MO side of both HTTP handler classes against a request and a response built as dynamic
 * proxies. The request answers parameter lookups from a map; the response records each
 * one-argument call by method name and writes the body into a byte buffer. The tests check the
 * parsed short message, the written reply, placeholder filling in an MT URL and the HTTP status
 * chosen for each result code.
 */
package valrivik.esme.handlers;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

import messaging.common.ShortMessage;
import messaging.common.SubmitMessage;
import messaging.exception.GWException;
import valrivik.esme.ESMEInfo;
import valrivik.esme.IESMEHandler;

/** The MO side of the HTTP ESME handlers, with a servlet request and response as the HTTP receiver gives them. */
class HTTPESMEMOTest {
	/**
	 * Shared by every response this instance makes and never cleared, so each check relies on the
	 * call under test setting the value again.
	 */
	final Map<String, Object> m_Response = new HashMap<String, Object>();
	final ByteArrayOutputStream m_Body = new ByteArrayOutputStream();

	/**
	 * Only getParameter and getParameterNames are answered; every other method returns null, so a
	 * method with a primitive return type would fail on unboxing.
	 */
	static HttpServletRequest request(Map<String, String> params) {
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class[] { HttpServletRequest.class },
				(p, m, a) -> m.getName().equals("getParameter") ? params.get(a[0])
						: m.getName().equals("getParameterNames") ? Collections.enumeration(params.keySet()) : null);
	}

	HttpServletResponse response() {
		ServletOutputStream out = new ServletOutputStream() {
			public void write(int b) {
				m_Body.write(b);
			}

			public boolean isReady() {
				return true;
			}

			public void setWriteListener(WriteListener l) {
			}
		};
		return (HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(), new Class[] { HttpServletResponse.class },
				(p, m, a) -> {
					if (m.getName().equals("getOutputStream"))
						return out;
					// A later call of the same method replaces the recorded value; calls with
					// other argument counts are not recorded.
					if (a != null && a.length == 1)
						m_Response.put(m.getName(), a[0]);
					return null;
				});
	}

	static IESMEHandler[] handlers() {
		return new IESMEHandler[] { new DefaultESMEHandler(), new DefaultESMEHandlerV2() };
	}

	@Test
	void requestBecomesShortMessageAndReplyIsWritten() throws Exception {
		ESMEInfo info = new ESMEInfo();
		info.setShortCode("5555");
		for (IESMEHandler h : handlers()) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("oa", "919800000001");
			params.put("msg", "QUIZ start");
			params.put("dcs", "0");
			params.put("x_ref", "77");
			// The request has no destination, so the handler must take it from the ESME short
			// code; x_channel is added by the handler.
			ShortMessage sms = h.parseMORequest(info, request(params));
			assertEquals("919800000001", sms.getSource().getAddressValue());
			assertEquals("5555", sms.getDestination().getAddressValue());
			assertEquals("QUIZ start", sms.getMessage());
			assertEquals("77", sms.getExtraParam("x_ref"));
			assertEquals("1", sms.getExtraParam("x_channel"));

			SubmitMessage reply = new SubmitMessage();
			ShortMessage replySMS = new ShortMessage();
			replySMS.setMessage("Question 1");
			reply.setShortMessage(replySMS);
			// Emptied before each handler, because both write into the same buffer.
			m_Body.reset();
			assertEquals(0, h.sendMOResponse(info, null, response(), reply));
			assertEquals(200, m_Response.get("setStatus"));
			assertEquals("text/plain", m_Response.get("setContentType"));
			assertEquals("Question 1", m_Body.toString());
		}
	}

	@Test
	void extraParamValuesGoIntoTheMTURLAsGiven() {
		String strURL = "http://localhost/mt?p=$(x_price)&n=$(x_note)";
		String strParams = "x_price=$5&x_note=a\\b";
		// $ and backslash are special in java.util.regex replacement strings; the values must come
		// through unchanged.
		assertEquals("http://localhost/mt?p=$5&n=a\\b", new DefaultESMEHandler().replaceExtraparams(strParams, strURL));
		assertEquals("http://localhost/mt?p=$5&n=a\\b", new DefaultESMEHandlerV2().replaceExtraparams(strParams, strURL));
	}

	@Test
	void codesAnswerAndNullRequestFails() throws Exception {
		ESMEInfo info = new ESMEInfo();
		for (IESMEHandler h : handlers()) {
			// Pairs of handler result code and expected HTTP status; 999 stands for any other code
			// and gets 400.
			int[][] codes = { { 0, 200 }, { 107, 404 }, { 203, 405 }, { 303, 501 }, { 999, 400 } };
			for (int[] c : codes) {
				h.sendMOResponseByCode(info, null, response(), c[0]);
				assertEquals(c[1], m_Response.get("setStatus"));
			}
			// A null request makes parseMORequest throw GWException.
			assertThrows(GWException.class, () -> h.parseMORequest(info, null));
		}
	}
}
