package app.bitmask;

import app.eventbus.AppConfig;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * BitMask of Features used in our Network.
 * <p>
 * The supported features are set up manually in the constructor.
 */
public final class FeatureMask {
    public LongBitSet bitMask;

    public byte[] myFeaturesArray;

    public FeatureMask() {
        bitMask = new LongBitSet();

        final List<Integer> supportedFeatures = new ArrayList<>();
        supportedFeatures.add(1);

        if (AppConfig.autoRetry)
            supportedFeatures.add(2);

        supportedFeatures.add(3);
        supportedFeatures.add(4);
        supportedFeatures.add(5);
        supportedFeatures.add(6);
        supportedFeatures.add(7);
        supportedFeatures.add(8);
        supportedFeatures.add(9);
        supportedFeatures.add(10);
        supportedFeatures.add(11);

        //Set the bit of each feature in the Long BitSet
        for (final int feature : supportedFeatures) {
            if (feature / 64 < bitMask.words.length)
                bitMask.words[feature / 64] |= (1L << feature % 64);
        }

        //Push Long BitSet to a byte array
        final ByteBuffer buffer = ByteBuffer.allocate(bitMask.words.length * 8);
        for (final long val : bitMask.words)
            buffer.putLong(val);

        myFeaturesArray = buffer.array();
    }

    public final boolean supports(final byte[] featuresOfContact, final int feature) {
        return matchesFeatures(featuresOfContact, feature) && bitMask.test(feature);
    }

    public final boolean matchesFeatures(final byte[] features, final int feature) {
        final LongBitSet bitSet = new LongBitSet(features);
        return bitSet.test(feature);
    }

    public final byte[] getSupportedFeatures() {
        return myFeaturesArray;
    }
}
