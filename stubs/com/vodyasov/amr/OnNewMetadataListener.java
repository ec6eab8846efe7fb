/*
 * Stand-in for the audiostream metadata retriever (not served by any registry here): what it
 * reports, on the main thread.
 */
package com.vodyasov.amr;

import java.util.List;

public interface OnNewMetadataListener {

    void onNewHeaders(String uri, List<String> icyName, List<String> icyDescription, List<String> icyBr,
                      List<String> icyGenre, List<String> iceAudioInfo);

    void onNewStreamTitle(String uri, String streamTitle);
}
