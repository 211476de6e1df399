/*
 * Holds one participant row that ParticipantSummaryAdapter fills: name, times, pin and image URL.
 */
package app.data;

import e.l.a.a.h.b;

public final class ParticipantSummary extends b {
    public String name;
    public Long timeDelivery;
    public Long timeRead;
    public String qtPin = "";
    public String profileImageUrl = "";
}
