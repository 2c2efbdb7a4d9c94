/*
 * Builds a fresh Netty 3 pipeline for each accepted connection: request decoding, joining of
 * chunked bodies, response encoding, and one handler. The handler ignores the request's method,
 * path and body. It always answers 200 with the JSON snapshot from toJson, then closes the
 * connection.
 */
package com.rentavo.kt.mcs.process;

import java.util.Map;

import org.apache.log4j.Logger;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpChunkAggregator;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpRequestDecoder;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseEncoder;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.util.CharsetUtil;
import org.json.simple.JSONObject;

/**
 * HTTP on the ECHOWEB port: every request is answered with one JSON document holding the
 * statistics of the MAS echo (cdrIdStat: cdrId -> {SM|LM|MM: count}, cdrIdHourStat: hour ->
 * cdrId -> {...}) and the last message taken (message).
 */
public class SmartEchoWebPipelineFactory implements ChannelPipelineFactory {

	private static final Logger logger = Logger.getLogger(SmartEchoWebPipelineFactory.class);

	private SmartEchoServer smartEchoServer;

	public SmartEchoWebPipelineFactory(SmartEchoServer smartEchoServer) {
		this.smartEchoServer = smartEchoServer;
	}

	public ChannelPipeline getPipeline() throws Exception {
		ChannelPipeline pipeline = Channels.pipeline();
		pipeline.addLast("decoder", new HttpRequestDecoder());
		// The handler receives one whole request, with chunked bodies joined up to 65536 bytes.
		pipeline.addLast("aggregator", new HttpChunkAggregator(65536));
		pipeline.addLast("encoder", new HttpResponseEncoder());
		pipeline.addLast("handler", new SimpleChannelUpstreamHandler() {
			@Override
			public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
				HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
				response.headers().set(HttpHeaders.Names.CONTENT_TYPE, "application/json; charset=UTF-8");
				response.setContent(ChannelBuffers.copiedBuffer(toJson().toJSONString(), CharsetUtil.UTF_8));
				// The length is taken from the encoded buffer, not the string, so multi-byte UTF-8
				// text counts right: one three-byte character adds 3, not 1.
				HttpHeaders.setContentLength(response, response.getContent().readableBytes());
				// The CLOSE listener shuts the channel once the write completes, so each
				// connection gets exactly one response.
				e.getChannel().write(response).addListener(ChannelFutureListener.CLOSE);
			}

			@Override
			public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
				// Any pipeline error is logged and ends the connection without a response.
				logger.error("", e.getCause());
				e.getChannel().close();
			}
		});
		return pipeline;
	}

	@SuppressWarnings("unchecked")
	JSONObject toJson() {
		// Each map is locked only while it is copied. Each map's copy is consistent on its own,
		// but the two maps and the message are read at different moments.
		EchoCdrIdStatistics statistics = smartEchoServer.statistics;
		JSONObject cdrIdStat = new JSONObject();
		synchronized (statistics.cdrIdStat) {
			putAll(cdrIdStat, statistics.cdrIdStat);
		}
		JSONObject cdrIdHourStat = new JSONObject();
		synchronized (statistics.cdrIdHourStat) {
			// The hourly map is locked first, then each inner map in turn while its entries are
			// turned into JSON.
			for (Map.Entry<Integer, Map<String, EchoCdrIdMsgTypeStatistics>> hour : statistics.cdrIdHourStat.entrySet()) {
				JSONObject h = new JSONObject();
				synchronized (hour.getValue()) {
					putAll(h, hour.getValue());
				}
				// JSON keys are text, so an hour such as 13 becomes "13".
				cdrIdHourStat.put(String.valueOf(hour.getKey()), h);
			}
		}
		JSONObject result = new JSONObject();
		result.put("cdrIdStat", cdrIdStat);
		result.put("cdrIdHourStat", cdrIdHourStat);
		// The message is read without any lock.
		result.put("message", smartEchoServer.message.toJsonObject());
		return result;
	}

	@SuppressWarnings("unchecked")
	private static void putAll(JSONObject to, Map<String, EchoCdrIdMsgTypeStatistics> from) {
		for (Map.Entry<String, EchoCdrIdMsgTypeStatistics> entry : from.entrySet()) {
			to.put(entry.getKey(), entry.getValue().toJsonObject());
		}
	}
}
