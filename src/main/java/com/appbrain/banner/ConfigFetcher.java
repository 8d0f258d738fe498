/*
 * Lazily created client of the AdAssets.SERVER remote service. It sends a ping under the name "up"
 * and an experiments request under "exp", and parses the reply bytes into the matching response
 * type. Before sending, wrapRequest hands each message to a RequestWrapper, whose addHeader sets
 * the request header on PingRequest and ExperimentsRequest builders only.
 */
package com.appbrain.banner;

import androidx.annotation.VisibleForTesting;

import com.appbrain.message.ProtoBase;
import com.appbrain.message.ProtoMessage;
import com.appbrain.message.ProtoParseException;
import com.appbrain.proto.common.RequestHeader;
import com.appbrain.proto.ping.ExperimentsRequest;
import com.appbrain.proto.ping.ExperimentsResponse;
import com.appbrain.proto.ping.PingRequest;
import com.appbrain.proto.ping.PingResponse;
import com.appbrain.remote.RemoteService;
import com.appbrain.rpc.RpcMessages;
import com.appbrain.transport.TransportException;

/**
 * Fetches experiment configurations and sends pings.
 */
public final class ConfigFetcher extends RemoteService {
  /**
   * addHeader leaves builders of any other type without a header.
   */
  private final RequestWrapper handler =
      new RequestWrapper() {
        @Override
        public final void addHeader(ProtoBase.Builder message, RequestHeader value) {
          if (message instanceof PingRequest.Builder) {
            ((PingRequest.Builder) message).setHeader(value);
          } else if (message instanceof ExperimentsRequest.Builder) {
            ((ExperimentsRequest.Builder) message).setHeader(value);
          }
        }
      };
  private static ConfigFetcher instance;

  /**
   * Synchronized so concurrent first calls create a single instance; the public constructor still
   * allows separate instances.
   */
  public static synchronized ConfigFetcher getInstance() {
    if (instance == null) {
      instance = new ConfigFetcher();
    }
    return instance;
  }

  /**
   * Returns null when sendRequest yields no data; parse and transport failures propagate to the
   * caller.
   */
  public final PingResponse fetchUpdate(PingRequest eventRequest)
      throws ProtoParseException, TransportException {
    byte[] data = sendRequest(eventRequest, "up");
    if (data == null) {
      return null;
    }
    return PingResponse.parseFrom(data);
  }

  public final ExperimentsResponse fetchExperiments()
      throws ProtoParseException, TransportException {
    // Sends the default ExperimentsRequest instance; the only field this class sets is the header,
    // added through addHeader.
    byte[] data = sendRequest(ExperimentsRequest.getDefaultInstance(), "exp");
    if (data == null) {
      return null;
    }
    return ExperimentsResponse.parseFrom(data);
  }

  @Override
  public final RpcMessages.Request.Builder wrapRequest(ProtoMessage message, String workerString) {
    return handler.wrap(message, workerString);
  }

  @VisibleForTesting
  public ConfigFetcher() {
    super(AdAssets.SERVER);
  }
}
