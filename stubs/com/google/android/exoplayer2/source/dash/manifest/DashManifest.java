package com.google.android.exoplayer2.source.dash.manifest;

import android.net.Uri;
import android.util.Xml;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for a DASH manifest, read only as far as needed to find the media to fetch. The rule:
 * <ul>
 * <li>MPD@mediaPresentationDuration (PnDTnHnMnS) gives the duration.</li>
 * <li>Every Representation is one format: @id, @bandwidth (bits/s; ASSUMED_BITRATE if missing).</li>
 * <li>BaseURL elements (MPD, Period, AdaptationSet, Representation) resolve against the one above,
 * the topmost against the manifest URI. Use absolute URLs for manifests that get cached to files.</li>
 * <li>A Representation with a SegmentTemplate (its own or its AdaptationSet's) has the segments
 * @media with $RepresentationID$, $Bandwidth$ and $Number$ replaced, numbered from @startNumber
 * (default 1), as many as the duration needs at @duration/@timescale per segment; its
 * @initialization, if any, is read before them. Without a SegmentTemplate the Representation's
 * BaseURL is its single segment.</li>
 * <li>Everything else (SegmentTimeline, SegmentList, ContentProtection, several periods) is ignored.</li>
 * </ul>
 */
public final class DashManifest {

	private static final Pattern DURATION = Pattern.compile(
			"P(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:([\\d.]+)S)?)?");

	/** The presentation duration, or C.TIME_UNSET. */
	public final long durationMs;
	public final List<Representation> representations;

	private DashManifest(long durationMs, List<Representation> representations) {
		this.durationMs = durationMs;
		this.representations = Collections.unmodifiableList(representations);
	}

	/** One representation: its format, its initialization segment (or null) and its segments. */
	public static final class Representation {

		public final Format format;
		public final Uri initializationUri;
		public final List<Uri> segmentUris;

		Representation(Format format, Uri initializationUri, List<Uri> segmentUris) {
			this.format = format;
			this.initializationUri = initializationUri;
			this.segmentUris = Collections.unmodifiableList(segmentUris);
		}
	}

	/** Opens, reads and closes dataSource at uri, and parses what it read. */
	public static DashManifest load(DataSource dataSource, Uri uri) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			dataSource.open(new DataSpec(uri));
			int read;
			while ((read = dataSource.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) {
				bytes.write(buffer, 0, read);
			}
		} finally {
			dataSource.close();
		}
		try {
			return parse(uri, bytes.toString("UTF-8"));
		} catch (XmlPullParserException | IllegalArgumentException e) {
			throw new IOException("Unreadable DASH manifest " + uri, e);
		}
	}

	private static DashManifest parse(Uri uri, String xml) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		long durationMs = C.TIME_UNSET;
		List<Representation> representations = new ArrayList<>();
		Deque<String> baseUrls = new ArrayDeque<>();
		baseUrls.push(uri.toString());
		String[] setTemplate = null;
		String[] representationTemplate = null;
		boolean inRepresentation = false;
		String representationId = null;
		int bandwidth = 0;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if ("BaseURL".equals(name)) {
					// nextText ends on this element's end tag, which the loop then skips.
					String resolved = resolve(baseUrls.pop(), parser.nextText().trim());
					baseUrls.push(resolved);
					continue;
				}
				baseUrls.push(baseUrls.peek());
				if ("MPD".equals(name)) {
					durationMs = parseDuration(parser.getAttributeValue(null, "mediaPresentationDuration"));
				} else if ("AdaptationSet".equals(name)) {
					setTemplate = null;
				} else if ("Representation".equals(name)) {
					inRepresentation = true;
					representationId = parser.getAttributeValue(null, "id");
					String bandwidthValue = parser.getAttributeValue(null, "bandwidth");
					bandwidth = bandwidthValue == null ? ExtractorMediaSource.ASSUMED_BITRATE : Integer.parseInt(bandwidthValue);
					representationTemplate = null;
				} else if ("SegmentTemplate".equals(name)) {
					// media, initialization, startNumber, duration, timescale
					String[] template = {parser.getAttributeValue(null, "media"),
							parser.getAttributeValue(null, "initialization"),
							parser.getAttributeValue(null, "startNumber"),
							parser.getAttributeValue(null, "duration"),
							parser.getAttributeValue(null, "timescale")};
					if (inRepresentation) {
						representationTemplate = template;
					} else {
						setTemplate = template;
					}
				}
			} else if (event == XmlPullParser.END_TAG) {
				String base = baseUrls.pop();
				if ("Representation".equals(parser.getName())) {
					inRepresentation = false;
					String[] template = representationTemplate != null ? representationTemplate : setTemplate;
					representations.add(buildRepresentation(new Format(representationId, bandwidth), base,
							template, durationMs));
				}
			}
		}
		return new DashManifest(durationMs, representations);
	}

	private static Representation buildRepresentation(Format format, String base, String[] template,
			long durationMs) throws IOException {
		List<Uri> segments = new ArrayList<>();
		if (template == null || template[0] == null) {
			segments.add(Uri.parse(base));
			return new Representation(format, null, segments);
		}
		long startNumber = template[2] == null ? 1 : Long.parseLong(template[2]);
		long timescale = template[4] == null ? 1 : Long.parseLong(template[4]);
		if (template[3] == null || durationMs == C.TIME_UNSET) {
			throw new IOException("SegmentTemplate needs @duration and MPD@mediaPresentationDuration");
		}
		long count = (long) Math.ceil(durationMs * timescale / (1000.0 * Long.parseLong(template[3])));
		for (long number = startNumber; number < startNumber + count; number++) {
			segments.add(Uri.parse(resolve(base, substitute(template[0], format, number))));
		}
		Uri initialization = template[1] == null ? null
				: Uri.parse(resolve(base, substitute(template[1], format, startNumber)));
		return new Representation(format, initialization, segments);
	}

	private static String substitute(String template, Format format, long number) {
		return template.replace("$RepresentationID$", String.valueOf(format.id))
				.replace("$Bandwidth$", String.valueOf(format.bitrate))
				.replace("$Number$", String.valueOf(number))
				.replace("$$", "$");
	}

	private static String resolve(String base, String reference) {
		return URI.create(base).resolve(reference).toString();
	}

	private static long parseDuration(String value) {
		Matcher matcher = value == null ? null : DURATION.matcher(value.trim());
		if (matcher == null || !matcher.matches()) {
			return C.TIME_UNSET;
		}
		double seconds = (matcher.group(1) == null ? 0 : Long.parseLong(matcher.group(1)) * 86400)
				+ (matcher.group(2) == null ? 0 : Long.parseLong(matcher.group(2)) * 3600)
				+ (matcher.group(3) == null ? 0 : Long.parseLong(matcher.group(3)) * 60)
				+ (matcher.group(4) == null ? 0 : Double.parseDouble(matcher.group(4)));
		return (long) (seconds * 1000);
	}
}
