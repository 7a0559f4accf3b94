/*
 * Keeps one shared registry of codecs and turns values into self-describing lines and back. encode
 * asks each registered codec in registration order whether it accepts the value and writes the
 * first match as the codec's class name, '@', and the codec's output. decode(String) splits at the
 * first '@', loads the named codec class (retrying old package names), and uses the registered
 * instance or a new reflective instance to decode the rest. decode(Object, String) instead picks
 * the codec by testing a sample value. Because codecs are tried in order, the earliest codec that
 * accepts a value decides how it is stored.
 */
package org.cynovik.linecodec;

import java.util.LinkedHashMap;
import java.util.Map;

import org.cynovik.jface.linecodec.FontDataCodec;
import org.cynovik.jface.linecodec.RgbCodec;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.sgf.util.ProblemPropertyCodec;
import org.cynovik.util.ProviderCodec;

public final class LineCodecServer {

    private static final Log log_s_ = LogFactory.getLog(LineCodecServer.class);

    /**
     * Created once at class initialisation. The constructor fills the codec map, and this class
     * has no code that changes it afterwards.
     */
    private static final LineCodecServer instance_s_ = new LineCodecServer();

    /**
     * Lines written with codec classes from this package name are redirected to the packages
     * below, which are tried in the order listed.
     */
    private static final String OLD_CODEC_PACKAGE = "org.cynovik.jface.pref";
    private static final String[] NEW_CODEC_PACKAGES = {
        "org.cynovik.linecodec",
        "org.cynovik.jface.linecodec",
        "org.cynovik.sgf.util",
        "org.cynovik.util",
    };
    
    /**
     * Codec payloads such as EnumCodec's also contain '@', which is why decode splits only at the
     * first one.
     */
    public static final char SEPARATOR = '@';

    /**
     * LinkedHashMap keeps registration order, and every lookup over values() follows that order.
     */
    private final Map<Class<? extends LineCodec>, LineCodec> codecMap_;

    //================================================================================
    // Constructor
    //================================================================================
    
    public static LineCodecServer instance() {
        return instance_s_;
    }
    
    private LineCodecServer() {
        codecMap_ = new LinkedHashMap<Class<? extends LineCodec>, LineCodec>();
        
        // Registration order is the matching order for encode and decode by type. Moving a codec
        // earlier lets it claim values that a later codec also accepts.
        codecMap_.put(BooleanCodec.class, new BooleanCodec());
        codecMap_.put(IntegerCodec.class, new IntegerCodec());
        codecMap_.put(IntArrayCodec.class, new IntArrayCodec());
        codecMap_.put(EnumCodec.class, new EnumCodec());
        codecMap_.put(ProviderCodec.class, new ProviderCodec());
        codecMap_.put(FileCodec.class, new FileCodec());
        codecMap_.put(FileArrayCodec.class, new FileArrayCodec());
        codecMap_.put(CharsetArrayCodec.class, new CharsetArrayCodec());
        codecMap_.put(RgbCodec.class, new RgbCodec());
        codecMap_.put(EnumSetCodec.class, new EnumSetCodec());
        codecMap_.put(ProblemPropertyCodec.class, new ProblemPropertyCodec());
        codecMap_.put(FontDataCodec.class, new FontDataCodec());
    }

    //================================================================================
    // Operations
    //================================================================================

    public boolean isEncodable(Object value) {
        // True when at least one registered codec accepts the value.
        for (LineCodec codec : codecMap_.values()) {
            if (codec.isEncodable(value)) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Decodes value with the first codec that can encode type.
     */
    public Object decode(Object type, String value) {
        // type is a sample value, not a Class. For example, decode(Boolean.FALSE, "true") picks
        // BooleanCodec and returns true. If no codec accepts the sample, the result is null.
        ArgumentChecker.throwIfNull(type, value);
        
        for (LineCodec codec : codecMap_.values()) {
            if (codec.isEncodable(type)) {
                return codec.decode(value);
            }
        }
        
        return null;
    }
    
    public Object decode(String line) {
        ArgumentChecker.throwIfNull(line);
        
        int sepIndex = line.indexOf(SEPARATOR);
        if (sepIndex == -1) {
            log_s_.log(LogLevel.DEBUG, "[IGNORE] Unknown type value: {0}", line);
            
            return null;
        }
        String clazz = line.substring(0, sepIndex);
        // A trailing '@' passes "" to the codec.
        String value = (sepIndex + 1 < line.length()) ? line.substring(sepIndex + 1) : "";
        
        try {
            Class<?> type = getClass(clazz);
            LineCodec codec = codecMap_.get(type);
            
            // A codec class that is not registered is created through its no-argument constructor
            // on every call and is not cached. A loaded class that is not a LineCodec fails the
            // cast.
            if (codec == null) {
                codec = (LineCodec) type.newInstance();
            }
            return codec.decode(value);
            
        } catch (Exception e) {
            log_s_.log(LogLevel.WARN, "[IGNORE] {0}@{1}", line, e.getLocalizedMessage());
            return null;
        }
    }
    
    /**
     * Resolves the codec class, falling back to newer package names for lines written under the
     * old package.
     */
    private Class<?> getClass(String className) throws ClassNotFoundException {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            
            // for migration
            if (!className.startsWith(OLD_CODEC_PACKAGE)) {
                throw e;
            }
            
            for (String newPackage : NEW_CODEC_PACKAGES) {
                // For example, "org.cynovik.jface.pref.RgbCodec" is tried as
                // "org.cynovik.linecodec.RgbCodec" and then as
                // "org.cynovik.jface.linecodec.RgbCodec".
                String fullName = className.replace(OLD_CODEC_PACKAGE, newPackage);
                try {
                    return Class.forName(fullName);
                } catch (ClassNotFoundException ex) {
                    // ignore
                }
            }
            // Rethrows the first exception, so the logged message names the class that was
            // originally requested.
            throw e;
        }
    }

    public String encode(Object value) {
        ArgumentChecker.throwIfNull(value);
        
        for (LineCodec codec : codecMap_.values()) {
            if (codec.isEncodable(value)) {
                StringBuilder builder = new StringBuilder();
                // The codec's class name comes first so that decode(String) can find the codec
                // again without a sample value.
                builder.append(codec.getClass().getName()).append(SEPARATOR).append(codec.encode(value));
                
                return builder.toString();
            }
        }
        
        // null means no registered codec accepts the value.
        return null;
    }
    
    /**
     * Writes only the codec's output, without the codec class prefix, so the result is meant for
     * display or typed lookup rather than decode(String).
     */
    public String encodeNoCodec(Object value) {
        ArgumentChecker.throwIfNull(value);
        
        for (LineCodec codec : codecMap_.values()) {
            if (codec.isEncodable(value)) {
                String line = codec.encode(value);
                if (codec instanceof EnumCodec) {
                    // For enums, the enum class name is also dropped, leaving only the constant
                    // name. For example, "a.b.Color@RED" becomes "RED".
                    line = line.substring(line.indexOf(SEPARATOR) + 1);
                }
                
                return line;
            }
        }
        
        return null;
    }
}
