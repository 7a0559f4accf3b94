/*
 * Program entry point. main builds the singleton, whose constructor reads yukinoshita.properties
 * and creates the Application implementation named there, falling back to a default. start then
 * registers label providers, charsets and context settings, restores the context and starts the
 * application; dispose runs afterwards in every case. The static accessors expose the singleton,
 * its application and its context to the rest of the program, and they can only be used after main
 * has assigned the instance. checkFreeMemory runs garbage collection repeatedly until at least 4
 * MiB is available or it gives up.
 */
package org.cynovik.yukinoshita;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.cynovik.lang.Runtimes;
import org.cynovik.lang.Strings;
import org.cynovik.ml.MessageResource;
import org.cynovik.ml.Messages;
import org.cynovik.sgf.util.provider.crdlp.CoordinatesLabelProvider;
import org.cynovik.yukinoshita.context.Context;
import org.cynovik.yukinoshita.view.provider.blklp.BlockLabelProvider;
import org.cynovik.yukinoshita.view.provider.rgtlp.RootGameTreeLabelProvider;
import org.cynovik.yukinoshita.view.provider.vlp.NoVariationProvider;
import org.cynovik.yukinoshita.view.provider.vlp.VariationLabelProvider;

/**
 * 雪ノ下メイン
 */
public class Yukinoshita {

    /** プロファイルファイル名 */
    private static final String PROPERTIES_FILE_NAME = "." + File.separator + "yukinoshita.properties";

    /** ロガーです。 */
    private static final Log log_s_ = LogFactory.getLog(Yukinoshita.class);

    /** メッセージ */
    private static final MessageResource NT_FILE_READ_ERROR = new MessageResource(Yukinoshita.class,
            "ntFileReadError");
    private static final MessageResource MSG_PROPERTIES_FILE_NOT_FOUND = new MessageResource(Yukinoshita.class,
            "msgPropertiesFileNotFound");
    private static final MessageResource MSG_PROPERTIES_READ_ERROR = new MessageResource(Yukinoshita.class,
            "msgPropertiesReadError");
    private static final MessageResource NT_BAD_PARAMETER_IN_PROPERTIES = new MessageResource(Yukinoshita.class,
            "ntBadParameterInProperties");
    private static final MessageResource MSG_BAD_APPLICATION_CLASS_NAME = new MessageResource(Yukinoshita.class,
            "msgBadApplicationClassName");
    private static final MessageResource MSG_BAD_DEFAULT_CHARSET = new MessageResource(Yukinoshita.class,
            "msgBadDefaultCharset");
    private static final MessageResource MSG_BAD_PROVIDER_CLASS_NAME = new MessageResource(Yukinoshita.class,
            "msgBadProviderClassName");

    /** プロパティ */
    private static final String PROP_KEY_APPLICATION = "application";
    /**
     * Used both when the key is missing and as the fallback when the named class cannot be
     * created.
     */
    private static final String PROP_DEF_APPLICATION = "org.cynovik.yukinoshita.view.jface.JFaceApplication";
    private static final String PROP_KEY_DEFAULT_CHARSET = "defaultCharset";
    /**
     * Any key with this prefix names a provider class, for example
     * provider.coords=some.pkg.MyLabelProvider.
     */
    private static final String PROP_KEY_PREFIX_PROVIDER = "provider.";

    /** メモリ確保 */
    private static final MessageResource NT_MEMORY_IS_EXHAUSTED = new MessageResource(Yukinoshita.class,
            "ntMemoryIsExhausted");
    private static final MessageResource MSG_MEMORY_IS_EXHAUSTED = new MessageResource(Yukinoshita.class,
            "msgMemoryIsExhausted");
    /**
     * 4 * 1024 * 1024 = 4,194,304 bytes, the minimum that checkFreeMemory asks for.
     */
    private static final long FREEMEMORY_4_OPEN_FILE = 4 * 1024 * 1024;

    /** ユーザ名 */
    public static final String USER_NAME = System.getProperty("user.name", "yukinoshita");

    /**
     * プログラムエントリポイント
     * 
     * @param args
     *            起動パラメータ
     */
    public static void main(final String[] args) {
        try {
            // The field is assigned only after the constructor returns. If reading the properties
            // or creating the application throws, it stays null and the finally block skips
            // dispose.
            yukinoshita_s_ = new Yukinoshita();
            // inspectUnusedMessages runs only when start returns normally, not after an exception.
            yukinoshita_s_.start();
            // 未使用のメッセージを検査します。
            Messages.inspectUnusedMessages();
        } finally {
            if (yukinoshita_s_ != null) {
                yukinoshita_s_.dispose();
            }
        }
    }

    /** アプリケーション自身 */
    private static Yukinoshita yukinoshita_s_;

    /** プロパティー */
    private final Properties properties_;

    /** アプリケーション部 */
    private Application application_;

    /**
     * シングルトンオブジェクトを返します。
     * 
     * @return シングルトンオブジェクト
     */
    public static Yukinoshita instance() {
        return yukinoshita_s_;
    }

    /**
     * アプリケーション部を返します。
     * 
     * @return アプリケーション部
     */
    public static Application application() {
        // Requires main to have assigned the singleton; before that, yukinoshita_s_ is null.
        return yukinoshita_s_.application_;
    }

    /**
     * アプリケーション・コンテキストを返します。
     * 
     * @return アプリケーション・コンテキスト
     */
    public static Context context() {
        return yukinoshita_s_.application_.getContext();
    }

    /**
     * コンストラクタです。
     */
    private Yukinoshita() {
        // The properties are read first, because loadApplication takes its class name from them.
        properties_ = readProperties();
        application_ = loadApplication();
    }

    /**
     * プロファイルを読み込みます。
     * 
     * @return プロファイルオブジェクト
     */
    private Properties readProperties() {
        Properties properties = new Properties();
        FileInputStream fileInputStream = null;

        try {
            // The path is relative, so it resolves against the current working directory.
            fileInputStream = new FileInputStream(PROPERTIES_FILE_NAME);
            properties.load(fileInputStream);
        } catch (FileNotFoundException e) {
            log_s_.warn("Properties file is not found.", e);
            // No Application exists yet at this point, so the warning uses a bare Swing dialog
            // with no parent.
            JOptionPane.showMessageDialog(null, MSG_PROPERTIES_FILE_NOT_FOUND.get(PROPERTIES_FILE_NAME),
                    NT_FILE_READ_ERROR.get(), JOptionPane.WARNING_MESSAGE);
        } catch (IOException e) {
            log_s_.warn("Failure to read properties file.", e);
            JOptionPane.showMessageDialog(null, MSG_PROPERTIES_READ_ERROR.get(PROPERTIES_FILE_NAME),
                    NT_FILE_READ_ERROR.get(), JOptionPane.WARNING_MESSAGE);
        } finally {
            IOUtils.closeQuietly(fileInputStream);
        }
        // A missing or unreadable file yields empty properties, so every lookup below falls back
        // to its default.
        return properties;
    }

    /**
     * アプリケーション部をプロファイルから読み込みインスタンスを生成します。
     * 
     * @return アプリケーション部
     */
    private Application loadApplication() {
        String appClassName = properties_.getProperty(PROP_KEY_APPLICATION, PROP_DEF_APPLICATION);

        try {
            Class clazz = Class.forName(appClassName);
            return (Application) clazz.newInstance();
        } catch (Exception e) {
            log_s_.warn("Failure to create an application instance.", e);
            JOptionPane.showMessageDialog(null, MSG_BAD_APPLICATION_CLASS_NAME.get(PROP_KEY_APPLICATION,
                    appClassName, PROP_DEF_APPLICATION), NT_BAD_PARAMETER_IN_PROPERTIES.get(),
                    JOptionPane.WARNING_MESSAGE);

            try {
                return (Application) Class.forName(PROP_DEF_APPLICATION).newInstance();
            } catch (Exception e2) {
                // If even the default class fails, the constructor aborts and main's finally block
                // sees a null instance.
                throw new RuntimeException(e2);
            }
        }
    }

    /**
     * アプリケーションを起動します。
     */
    private void start() {
        // Providers, charsets and settings all go into the context before restore and start run.
        setupProvider();

        setupCharset();

        setupContextProperties();

        application_.getContext().restore();

        application_.start();
    }

    @SuppressWarnings("unchecked")
    private void setupProvider() {
        Context context = application_.getContext();

        // コンテキストにプロパイダのインターフェースを登録
        context.registerInterface(CoordinatesLabelProvider.class);
        // The interfaces are registered first, and the providers below are registered after them.
        context.registerInterface(VariationLabelProvider.class);
        context.registerInterface(BlockLabelProvider.class);
        context.registerInterface(RootGameTreeLabelProvider.class);

        // デフォルトプロパイダを登録
        context.registerProvider(CoordinatesLabelProvider.CONTEXT.defaultProvider().getClass());
        // For each interface, it is the class of its default provider instance that gets
        // registered.
        context.registerProvider(VariationLabelProvider.CONTEXT.defaultProvider().getClass());
        context.registerProvider(BlockLabelProvider.CONTEXT.defaultProvider().getClass());
        context.registerProvider(RootGameTreeLabelProvider.CONTEXT.defaultProvider().getClass());
        context.registerProvider(NoVariationProvider.class);

        // プロパティで指定されたプロパイダを登録
        for (Iterator<Map.Entry<Object, Object>> iterator = properties_.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<Object, Object> entry = iterator.next();
            String key = entry.getKey().toString();
            String value = entry.getValue().toString();

            try {
                if (key.startsWith(PROP_KEY_PREFIX_PROVIDER)) {
                    Class providerClass = Class.forName(value);
                    context.registerProvider(providerClass);
                }
            } catch (ClassNotFoundException e) {
                log_s_.warn("Failure to set provider class.", e);
                application_.openMessageDialog(Application.MessageLevel.WARNING,
                        NT_BAD_PARAMETER_IN_PROPERTIES.get(), MSG_BAD_PROVIDER_CLASS_NAME.get(key, value));
            }
        }
    }

    /**
     * ローカル環境の文字セットを特定し、好みのキャラクタセットを得ます。
     */
    private void setupCharset() {
        Context context = application_.getContext();

        // 使用可能な文字セットを取得
        Collection<Charset> charsets = Charset.availableCharsets().values();
        context.setAttribute(Context.KEY_CHARSETS, charsets.toArray(new Charset[charsets.size()]), null);

        // デフォルトエンコード文字セット
        Charset charset = Charset.forName("UTF-8");
        String charsetName = properties_.getProperty(PROP_KEY_DEFAULT_CHARSET);
        // A missing property passes null, for which Charset.forName throws
        // IllegalArgumentException; an unknown name throws UnsupportedCharsetException. Either
        // way, the dialog shows the bad value (or a null mark) and the fallback name.
        try {
            charset = Charset.forName(charsetName);
        } catch (Exception e) {
            log_s_.warn("Failure to get default charset.", e);
            application_.openMessageDialog(Application.MessageLevel.WARNING, NT_BAD_PARAMETER_IN_PROPERTIES.get(),
                    MSG_BAD_DEFAULT_CHARSET.get(PROP_KEY_DEFAULT_CHARSET, Strings.nullToNullMark(charsetName),
                            charset.name()));
        }
        context.setAttribute(Context.KEY_DEFAULT_CHARSET, charset, null);
    }

    /**
     * コンテキストに各種プロパティを登録。
     */
    private void setupContextProperties() {
        Context context = application_.getContext();

        // ファイルダイアログプロパティ
        context.setAttribute(Context.FILE_DIALOG_STYLE, null);

        // 最終着手の表示フラグ
        context.setAttribute(Context.SHOW_LAST_MOVE_MARK, null);

        // デフォルト編集モード
        context.setAttribute(Context.DEFAULT_EDIT_MODE, null);

        // 碁石サイズ
        context.setAttribute(Context.MAX_STONE_SIZE, null);
    }

    /**
     * アプリケーションを終了します。
     */
    private void dispose() {
        application_.dispose();
    }

    /**
     * アプリケーション名を返します。
     * 
     * @return 名前
     */
    public String getName() {
        return "Yukinoshita";
    }

    /**
     * バージョン
     * 
     * @return バージョン.
     */
    public String getVersion() {
        return "2 beta 1";
    }

    /**
     * 最終更新日を返します。
     * 
     * @return 最終更新日
     */
    public String getLastUpdate() {
        return "2005/10/09";
    }

    /**
     * 空きメモリを確認します。
     * 
     * @return メモリが十分に確保されている場合にtrue、そうでない場合にfalseです。
     */
    public boolean checkFreeMemory() {
        // Caps the number of explicit garbage collection requests at six.
        final int GC_UPPER_LIMIT = 6; // ガーベッジコレクション上限数

        int counter = 0;
        // If available memory rises above the threshold after the second System.gc call, the loop
        // stops there.
        while (Runtimes.availableMemory() < FREEMEMORY_4_OPEN_FILE && counter < GC_UPPER_LIMIT) {
            System.gc();
            counter++;
        }

        // ガーベッジコレクションを行っても空きメモリが不足している場合
        if (Runtimes.availableMemory() < FREEMEMORY_4_OPEN_FILE) {
            // Still short after the retries, the user is warned and the caller gets false.
            application_.openMessageDialog(Application.MessageLevel.WARNING, NT_MEMORY_IS_EXHAUSTED.get(),
                    MSG_MEMORY_IS_EXHAUSTED.get());
            return false;
        }

        return true;
    }
}
