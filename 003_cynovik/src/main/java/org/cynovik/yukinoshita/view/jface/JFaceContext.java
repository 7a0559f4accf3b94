/*
 * Acts as a Context that keeps its values in a DefaultContext and mirrors root-scope (null scope)
 * values into a JFace PreferenceStore file named after Yukinoshita.USER_NAME. Writes through
 * setAttribute, setDefault and setProvider turn typed values into preference strings. The listener
 * added in the constructor and the loop in load() turn strings back, choosing the conversion from
 * the type of the value already in the root context. Text read by load() stays a String until
 * setDefault(ContextValue) supplies a typed default and reconverts it. Scoped access goes through
 * CurrentContextImpl wrappers cached per scope in a WeakHashMap, each forwarding to the outer
 * methods with its weakly held scope.
 */
package org.cynovik.yukinoshita.view.jface;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.WeakHashMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.cynovik.linecodec.LineCodecServer;
import org.cynovik.ml.BasicMessages;
import org.cynovik.ml.Message;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.util.Provider;
import org.cynovik.yukinoshita.Application;
import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.context.Context;
import org.cynovik.yukinoshita.context.ContextListener;
import org.cynovik.yukinoshita.context.ContextValue;
import org.cynovik.yukinoshita.context.CurrentContext;
import org.cynovik.yukinoshita.context.DefaultContext;
import org.cynovik.yukinoshita.context.IntArrayContextValue;
import org.cynovik.yukinoshita.context.IntContextValue;

/**
 * DefaultContextをラップした、JFaceのPreferenceStoreに値を保存するアプリケーションコンテクストクラスです。
 */
public class JFaceContext extends PreferenceStore implements Context {

  /**
   * コンテクストオブジェクトのコンストラクタです。
   */
  public JFaceContext() {
    // The name is relative here; load() replaces it with the absolute path once the file has been
    // read.
    setFilename(Yukinoshita.USER_NAME + ".preference");
    defaultContext_ = new DefaultContext();
    // Weak keys let a scope object be collected together with its cached wrapper; the wrapper
    // holds the scope only weakly, so the map value never pins its own key.
    contextMap_ = new WeakHashMap<Object, CurrentContext>();
    // Store changes flow back into the root context through this listener, so a root setAttribute
    // writes the value once directly and once more as converted from the store's event.
    addPropertyChangeListener(new IPropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent event) {
        propertyChangeImpl(event.getProperty(), event.getNewValue());
      }
    });
  }

  /**
   * 指定したキー、指定した値についてコンテクスト上の値を変更します。<br>
   * 
   * このメソッドは、JFaceが提供するPreferenceStoreのキーの値修正とコンテクストの値を同期させます。
   * 
   * @param key 設定する値のキー
   * @param value キーに対して設定する値
   */
  private void propertyChangeImpl(String key, Object value) {
    // A null new value leaves the context untouched.
    if (value == null) {
      return;
    }
    
    // The root value's class picks the conversion; with no root value yet the incoming value is
    // taken as it is, so text loaded before any default exists stays a String.
    final Object lastVal = getAttribute(key, null);
    Object newVal = null;

    // Accepts a value whose class equals or extends the current one, e.g. an Integer event for an
    // Integer key, without conversion.
    if (lastVal == null || lastVal.getClass().isAssignableFrom(value.getClass())) {
      newVal = value;
      
    } else if (lastVal instanceof Integer) {
      // Current value Integer 3 and text "19" give Integer 19; text that is not a number throws
      // NumberFormatException out of this method.
      newVal = new Integer(value.toString());

    } else if (lastVal instanceof int[]) {
      // Text such as "1,2,3" becomes {1, 2, 3}; unparsable text gives null and the change is
      // dropped below.
      newVal = parseIntArray(value);

    } else if (lastVal instanceof Boolean) {
      // Only "true" in any letter case gives TRUE; every other text gives FALSE.
      newVal = new Boolean(value.toString());

    } else if (lastVal instanceof Enum) {
      // Matches the constant name exactly; with no match newVal stays null and the change is
      // dropped.
      for (Object obj: lastVal.getClass().getEnumConstants()) {
        if (((Enum)obj).name().equals(value.toString())) {
          newVal = obj;
        }
      }
    } else if (lastVal instanceof Provider) {
      
      try {
        // The text is a class name as written by setAttribute for providers; a failing lookup or
        // instantiation is logged and the change dropped.
        newVal = Class.forName(value.toString()).newInstance();
      } catch (Exception e) {
        log_s_.warn(e.getMessage() + " Bad class name: " + value);
      }
    } else if (lastVal instanceof Charset[] || lastVal instanceof File[]) {
      // Charsets and files are stored as the line codec writes them, as the file page does.
      newVal = LineCodecServer.instance().decode(lastVal, value.toString());
    } else {
      // Values of other types are logged and not applied.
      log_s_.warn(composeWarnMsgUnknownTypeValue(key, lastVal));
    }
    
    if (newVal == null) {
      return;
    }
    
    // Written straight into the root DefaultContext rather than through setAttribute, so nothing
    // is written back to the store from here.
    defaultContext_.getCurrent(null).setAttribute(key, newVal);
    if (log_s_.isDebugEnabled()) {
      // The log shows the raw incoming value, not the converted one.
      StringBuilder builder = new StringBuilder();
      builder.append("Property changed.").append(" ");
      builder.append(key).append("=").append(value);
      log_s_.debug(builder.toString());
    }
  }

  /**
   * 登録されていない値の型に対する警告メッセージを生成します。<br>
   * 
   * @param key 変更する値を持つキーの名前
   * @param value メッセージ出力対象の値
   * @return 組み立てた文字列オブジェクト
   */
  private String composeWarnMsgUnknownTypeValue(String key, Object value) {
    // Produces e.g. "(key=value) class=..."; a null value prints class=null.
    StringBuilder builder = new StringBuilder();
    builder.append("Unknown value type, ignore this attribute: (");
    builder.append(key).append("=").append(value);
    builder.append(") class=").append((value == null) ? null : value.getClass());
    return builder.toString();
  }

  /**
   * 値のクラスが違う場合に出力する警告メッセージを組み立てます。<br>
   * @param key キーの文字列
   * @param value メッセージ出力対象の値
   * @param clazz メッセージで出力するクラス
   * @return 組み立てた文字列オブジェクト
   */
  private String composeMsgMismatchValueType(String key, Object value, Class clazz) {
    StringBuilder builder = new StringBuilder();
    builder.append("Bad value type, use default value. key='").append(key);
    builder.append("', value='").append(value);
    builder.append("', class=").append(clazz);
    return builder.toString();
  }
  
  /**
   * JFaceの持つ値をファイルから読み込みます。<br>
   * 読み込まれたデータはJFaceが提供するPreferenceStoreに登録され、読み込んだ全てのキーの値が
   * コンテクストの値へと同期されます。<br>
   */
  @Override
  public void load() {
    // Always the fixed name resolved against the working directory, whatever filename was set
    // before.
    file_ = new File(Yukinoshita.USER_NAME + ".preference").getAbsoluteFile();
    FileInputStream inputStream = null;
    try {
      // Touch creates an empty file on first run, so reading finds an empty store instead of
      // failing.
      FileUtils.touch(file_);
      inputStream = new FileInputStream(file_);

      load(inputStream);
      // Pushes each loaded key into the root context; as no typed defaults usually exist yet, the
      // values enter as Strings.
      for (String key: preferenceNames()) {
        propertyChangeImpl(key, getString(key));
      }

    } catch (IOException e) {
      // On IO failure the error is logged and shown as an information dialog, and whatever was
      // read so far stays in place.
      log_s_.warn(e.getMessage() + " File: " + file_.toString());
      Yukinoshita.application().openMessageDialog(Application.MessageLevel.INFORMATION, 
          BasicMessages.NT_ERROR_FILE_INPUT.get(), MSG_IO_ERROR_IN_RESTORE.get(e.getMessage()));
    } finally {
      IOUtils.closeQuietly(inputStream);
    }

    // From here on save() writes to the absolute path resolved above.
    setFilename(file_.getAbsolutePath());
  }

  /**
   * 値を保存します。IO例外が発生した場合はメッセージダイアログを表示します。<br>
   * @see #MSG_IO_ERROR_IN_SAVE
   */
  @Override
  public void save() {
    try {
      super.save();
    } catch (IOException e) {
      // Save failures are not rethrown; the caller only sees the dialog.
      log_s_.warn("Cant save context. Reason: " + e.getMessage());
      Yukinoshita.application().openMessageDialog(Application.MessageLevel.INFORMATION, 
          BasicMessages.NT_ERROR_FILE_OUTPUT.get(), MSG_IO_ERROR_IN_SAVE.get(e.getMessage()));
    }
  }

  /**
   * 指定したイベントリスナー を、追加します。
   * 
   * @param listener {@link ContextListener}
   */
  public boolean addListener(ContextListener listener) {
    return defaultContext_.addListener(listener);
  }

  /**
   * 指定したコンテクストに割り当てられた値をクリアします。
   * 
   * @param scope 値をクリアする対象のコンテクスト
   * 
   * @return 値をクリアしたキーの配列
   */
  public String[] clearCurrent(Object scope) {
    // The cached wrapper is dropped first, so the next getCurrent(scope) builds a fresh one.
    contextMap_.remove(scope);
    return defaultContext_.getCurrent(scope).clearCurrent();
  }

  /**
   * 指定した値に関連付けられたProperty変更のイベントを発火します。
   * 
   * @param keys Property変更のあった値のID
   */
  public void fireAttributeChanged(Set<String> keys) {
    defaultContext_.fireAttributeChanged(keys);
  }

  /**
   * 指定した値を返します。<br>
   * 
   * @param key 取得する値のキーID
   * @param scope コンテクスト
   * @return 値
   */
  public Object getAttribute(String key, Object scope) {
    // Reads from the DefaultContext only; the store is not consulted.
    return defaultContext_.getCurrent(scope).getAttribute(key);
  }
  /**
   * 指定したコンテクストに関する現在の設定値を返します。
   * 
   * @param scope コンテクスト
   * @return 現在設定を返すInterface
   */
  public CurrentContext getCurrent(Object scope) {
    // A null scope is a valid WeakHashMap key and maps to the root wrapper, which is never
    // collected.
    CurrentContext ret = contextMap_.get(scope);
    if (ret == null) {
      ret = new CurrentContextImpl(scope);
      contextMap_.put(scope, ret);
    }
    return ret;
  }
  
  /**
   * 指定した値に関連付けられたプロバイダを返します。
   * 
   * @param <T> プロバイダの値の型
   * @param provider Applicationが提供するprovider
   * @param scope コンテクスト
   * @return 指定した値
   */
  public <T extends org.cynovik.util.Provider> T getProvider(Class<T> provider, Object scope) {
    return defaultContext_.getCurrent(scope).getProvider(provider);
  }

  /**
   * 指定したproviderがサポートするインスタンスの配列を返します。
   * 
   * @param <T> Providerのジェネリクス型
   * @param provider サポートしているProviderクラス
   * @return Providerの配列
   */
  public <T extends org.cynovik.util.Provider> T[] getProviders(Class<T> provider) {
    return defaultContext_.getProviders(provider);
  }

  /**
   * 引数で指定したinterfaceを登録する。<br>
   * 
   * @param provider 入力値インターフェース
   * @return 登録された場合はtrue それ以外はfalse
   */
  public boolean registerInterface(Class<?> provider) {
    return defaultContext_.registerInterface(provider);
  }
  
  /**
   * Context上で登録されているinterfaceを返す。<br>
   * 
   * @return 登録されているインターフェースの配列
   */
  public Class<?>[] getInterfaces() {
    return defaultContext_.getInterfaces();
  }
  
  /**
   * Contextへプロバイダクラスを登録する。<br>
   * 
   * @param concreteProvider Contextへのプロバイダクラス
   * @return 実際に登録された配列
   */
  public Class<?>[] registerProvider(Class<?> concreteProvider) {
    // For each interface the provider serves, its class name becomes the store default only if the
    // key has no default yet; a choice read from the file stays the value.
    Class<?>[] classes = defaultContext_.registerProvider(concreteProvider);
    // Each interface name the provider serves becomes a store key, e.g. StonePainter's class name
    // maps to the concrete class name.
    for (Class<?> clazz: classes) {
      String key = clazz.getName();
      // getDefaultString returns an empty string when no default exists, so an empty result means
      // the key has no default yet.
      if (getDefaultString(key).length() == 0) {
        setDefault(key, concreteProvider.getName());
      }
    }
    return classes;
  }

  /**
   * 登録した指定のイベントリスナーを削除します。
   * 
   * @param listener 削除するイベントリスナー
   */
  public boolean removeListener(ContextListener listener) {
    return defaultContext_.removeListener(listener);
  }

  /**
   * 指定したキー、指定した値についてコンテクストの値を変更します。<br>
   * scopeがnullの場合はPreferenceStoreにも値を保存します。<br>
   * 登録されていない型の値はワーニングを出してPreferenceStoreへの保存を行いません。<br>
   * 
   * @param key 設定する値のキー
   * @param value キーに対して設定する値
   * @param scope 変更を適用するコンテクスト
   */
  public void setAttribute(String key, Object value, Object scope) {
    // The value always reaches the scoped context; only the root scope goes on to the store.
    defaultContext_.getCurrent(scope).setAttribute(key, value);
    if (scope != null) {
      return;
    }
    if (value instanceof Boolean) {
      setValue(key, ((Boolean)value).booleanValue());

    } else if (value instanceof Double) {
      setValue(key, ((Double)value).doubleValue());

    } else if (value instanceof Float) {
      setValue(key, ((Float)value).floatValue());

    } else if (value instanceof Long) {
      setValue(key, ((Long)value).longValue());

    } else if (value instanceof Integer) {
      setValue(key, ((Integer)value).intValue());

    } else if (value instanceof int[]) {
      // Stored as comma-joined text, e.g. {3, 4} as "3,4", read back by parseIntArray.
      setValue(key, formatIntArray((int[])value));

    } else if (value instanceof Enum) {
      // Enums are stored by name, matched back against the constants in propertyChangeImpl.
      setValue(key, ((Enum)value).name());

    } else if (value instanceof String) {
      setValue(key, (String)value);
    
    } else if (value instanceof Provider) {
      // Providers are stored by class name and recreated through Class.forName when the text comes
      // back.
      setValue(key, value.getClass().getName());

    } else if (value instanceof Charset[] || value instanceof File[]) {
      // Charset and File arrays use the line codec text, decoded again by LineCodecServer in
      // propertyChangeImpl.
      setValue(key, LineCodecServer.instance().encodeNoCodec(value));

    } else {
      // The value stays in the context but is not persisted.
      log_s_.warn(composeWarnMsgUnknownTypeValue(key, value));
      
      return;
    }

  }
  
  /**
   * 指定した設定値の初期値をコンテクストに設定します。<br>
   * ファイルから読み込んだ値は、初期値の型に変換してコンテクストに設定します。<br>
   * 
   * @param attribute 設定値
   */
  public <T> void setDefault(ContextValue<T> attribute) {
    ArgumentChecker.throwIfNull(attribute);
    final String key = attribute.id();
    final Object value = attribute.defaultValue();
    // A value read by load() is still text in the context; it is kept and converted below.
    final String stored = (contains(key) && !isDefault(key)) ? getString(key) : null;

    // DefaultContext learns the default first, then the store gets its string default.
    defaultContext_.setDefault(attribute);
    setDefault(key, value);
    if (stored != null) {
      // The default gives the type the text is converted to.
      defaultContext_.getCurrent(null).setAttribute(attribute);
      // Stored text "19" with an integer default of 9 leaves the root value at 9 and then converts
      // it to Integer 19.
      propertyChangeImpl(key, stored);
    }
  }

  /**
   * 指定したキーに対応するデフォルト値を設定します。<br>
   * 
   * 渡された値が登録されていない型の場合はワーニングを表示して無視します。<br>
   * 
   * @param key 取得する値のキー
   * @param value デフォルト値
   */
  private void setDefault(String key, Object value) {
    // There is no int[] or Provider branch here, so defaults of those types are only logged and
    // get no store default.
    if (value instanceof Boolean) {
      setDefault(key, ((Boolean)value).booleanValue());

    } else if (value instanceof Double) {
      setDefault(key, ((Double)value).doubleValue());

    } else if (value instanceof Float) {
      setDefault(key, ((Float)value).floatValue());

    } else if (value instanceof Long) {
      setDefault(key, ((Long)value).longValue());

    } else if (value instanceof Integer) {
      setDefault(key, ((Integer)value).intValue());

    } else if (value instanceof Enum) {
      setDefault(key, ((Enum)value).name());

    } else if (value instanceof String) {
      setDefault(key, (String)(value));

    } else if (value instanceof Charset[] || value instanceof File[]) {
      setDefault(key, LineCodecServer.instance().encodeNoCodec(value));

    } else {
      log_s_.warn(composeWarnMsgUnknownTypeValue(key, value));
    }
  }
  
  /**
   * 値を設定したrootキーの配列を返します。
   *  
   * @return 設定値を持つキーの配列
   */
  public String[] rootKeys() {
    return defaultContext_.rootKeys();
  }

  /**
   * 指定したキーに対応するプロバイダを設定します。
   * 
   * @param providerInterface プロバイダのインターフェースクラス
   * @param provider 登録するプロバイダのクラス
   * @param scope コンテクストオブジェクト
   */
  public void setProvider(Class<?> providerInterface, Class<?> provider, Object scope) {
    defaultContext_.getCurrent(scope).setProvider(providerInterface, provider);
    final String key = providerInterface.getName();
    // Only the root scope persists, and only when the store has neither a value nor a default for
    // the key, so an existing entry is not overwritten.
    if (scope == null && !contains(key)) {
      setValue(key, provider.getName());
    }
  }



  /**
   * 指定したコンテクストに関する現在の設定値へのアクセスを提供します。
   */
  private class CurrentContextImpl implements CurrentContext {

    /**
     * Once the scope is collected get() returns null, and every forwarded call then acts on the
     * root scope.
     */
    private final WeakReference<Object> reference_;

    /**
     * 新しいコンテクスト宣言の具象クラスを構築します。
     * 
     * @param scope 関連付けるコンテクスト
     */
    CurrentContextImpl(Object scope) {
      reference_ = new WeakReference<Object>(scope);
    }

    /**
     * {@inheritDoc}
     */
    public String[] clearCurrent() {
      // Going through the outer method also removes this wrapper from the cache.
      return JFaceContext.this.clearCurrent(reference_.get());
    }

    /**
     * {@inheritDoc}
     */
    public void setProvider(Class<?> providerInterface, Class<?> provider) {
      JFaceContext.this.setProvider(providerInterface, provider, reference_.get());
    }

    /**
     * {@inheritDoc}
     */
    public void setAttribute(String key, Object value) {
      JFaceContext.this.setAttribute(key, value, reference_.get());
    }

    /**
     * {@inheritDoc}
     */
    public <T> void setAttribute(ContextValue<T> value) {
      // Writes the ContextValue's default value, persisting it when this wrapper is the root
      // scope.
      JFaceContext.this.setAttribute(value.id(), value.defaultValue(), reference_.get());
    }

    /**
     * {@inheritDoc}
     */
    public <T> void setAttribute(ContextValue<T> value, T attribute) {
      JFaceContext.this.setAttribute(value.id(), attribute, reference_.get());
    }

    /**
     * {@inheritDoc}
     */
    public Object getAttribute(String key) {
      return JFaceContext.this.getAttribute(key, reference_.get());
    }

    /**
     * {@inheritDoc}
     */
    public <T> T getAttribute(ContextValue<T> value) {
      // Typed reads go straight to the DefaultContext and skip the conversions in this wrapper.
      return defaultContext_.getCurrent(reference_.get()).getAttribute(value);
    }

    /**
     * 指定したクラスの現在に該当するプロバイダを返します。<br>
     * 
     * @param <T> プロバイダの値の型
     * @param providerInterface プロバイダのタイプ
     * @return 現在値を返すプロバイダ
     */
    public <T extends Provider> T getProvider(Class<T> providerInterface) {
      return JFaceContext.this.getProvider(providerInterface, reference_.get());
    }

    /**
     * Providerを修正します。<br>
     * @param <T> プロバイダの型
     * @param providerInterface プロバイダ識別子のクエリ
     * @param provider 登録するプロバイダ
     */
    public <T extends Provider> void setProvider(Class<T> providerInterface, Provider provider) {
      // The provider instance is stored under its interface name; in the root scope its class name
      // is persisted.
      JFaceContext.this.setAttribute(providerInterface.getName(), provider, reference_.get());
    }

    /**
     * 指定した論理値に該当する値を返します。<br>
     * 値がない場合やBoolean型以外の値の場合にはIllegalStateExceptionを
     *   投げる。<br> 
     * 
     * @param key 設定値キー
     * @return 論理値
     */
    public boolean getBoolean(String key) {
      final Object value = JFaceContext.this.getAttribute(key, reference_.get());
      // A missing or non-Boolean value throws instead of returning a default.
      if (value == null || !(value instanceof Boolean)) {
        throwIllegalStateException(key, value);
      }
      return ((Boolean)value).booleanValue();
    }
    /**
     * 指定した値に関連付けられた数値を返す。<br>
     * 
     * @param value 値のID
     * @return 現在の値
     */
    public int getInteger(IntContextValue value) {
      ArgumentChecker.throwIfNull(value);
      return getInteger(value.id(), value.defaultInt());
    }
    
    /**
     * 指定したキーに関連付けられた数値を返す。<br>
     * 
     * 数値を表す値にStringが使われている場合はStringをint型にparseして値を返すが、
     *   parse出来ない場合はワーニングを出して初期値を返す。<br>
     * 
     * @param key 値のキー
     * @param defaultValue key値に数値が登録されていない場合の初期値
     * 
     * @return 数値に設定された値
     */
    public int getInteger(String key, int defaultValue) {
      // Integer 7 returns 7, "12" returns 12, and "abc" logs twice and returns defaultValue; any
      // other type, such as Long, also returns defaultValue.
      final Object value = JFaceContext.this.getAttribute(key, reference_.get());
      // コンテクスト側に数値が設定されていない、又は、
      // コンテクスト側の値が正しく設定されていないときは初期値を返す。
      if (value == null) {
        return defaultValue;

      } else if (value instanceof Integer) {
        return ((Integer)value).intValue();

      } else if (value instanceof String) {
        try {
          return Integer.parseInt((String)value);
        
        } catch (NumberFormatException e) {
          log_s_.warn("Cant parse value: " + value); 
        }
      }
      
      log_s_.warn(composeMsgMismatchValueType(key, value, int[].class));
      return defaultValue;
    }
    
    /**
     * 数値を設定する。
     * 
     * @param key 値のキー
     * @param value 値
     */
    public void setInteger(String key, int value) {
      // In the root scope the store keeps it through the int setter.
      JFaceContext.this.setAttribute(key, new Integer(value), reference_.get());
    }
    
    /**
     * 
     * @param key 値のID
     * @param defaultValue やむなく返される初期値
     * @return int[]に変換された値
     */
    public int[] getIntArray(String key, int[] defaultValue) {
      final Object value = JFaceContext.this.getAttribute(key, reference_.get());
      if (value == null) {
        return defaultValue;

      } else {
        // Accepts both an int[] and text such as "1,2", so values still held as loaded text are
        // readable.
        final int[] ret = parseIntArray(value);
        if (ret != null) {
          return ret;
        
        }
      }
      
      log_s_.warn(composeMsgMismatchValueType(key, value, int[].class));
      return defaultValue;
    }
  
    /**
     * 指定した値を得る。<br>
     * 
     * @param value 値
     * @return 現在の値
     * 
     * @see #getIntArray(String, int[])
     */
    public int[] getIntArray(IntArrayContextValue value) {
      ArgumentChecker.throwIfNull(value);
      return getIntArray(value.id(), value.defaultIntArray());
    }
    
    /**
     * 
     * @param key ID
     * @param value 値
     * @see #getIntArray(String, int[])
     */
    public void setIntArray(String key, int[] value) {
      // A null array is rejected before anything is stored.
      ArgumentChecker.throwIfNull(value);
      JFaceContext.this.setAttribute(key, value, reference_.get());
    }

    /**
     * 指定したオブジェクトの値を組み立て、IllegalStateExceptionを投げます。
     * 
     * @param key 取得する設定値のキー
     * @param value 設定値
     */
    private void throwIllegalStateException(String key, Object value) {
      // The message gives the key, the value and its class name, or "null".
      throw new IllegalStateException(
          "Bad value. key='" + key + "', value='" + value + "' " 
          + "class=" + ((value == null) ? "null" : value.getClass().getName()));
    }
  }

  /**
   * 指定した値をParseして、int型の配列を生成します。<br>
   * 変換できない場合はnullを返します。<br>
   * 
   * @param value パースする値
   * @see #formatIntArray
   * @see #DELIMITER_ARRAY
   * 
   * @return int型の配列
   */
  private static int[] parseIntArray(Object value) {
    if (value instanceof int[]) {
      // Returns a copy, so the caller cannot change the array held in the context.
      final int[] newArray = new int[((int[])value).length];
      System.arraycopy(value, 0, newArray, 0, newArray.length);
      return newArray;

    } else if (!(value instanceof String)) {
      return null;

    } else {
      final List<Integer> list = new ArrayList<Integer>();
      // StringTokenizer skips empty tokens, so "1,,2" parses as {1, 2}.
      final StringTokenizer tokenizer = new StringTokenizer((String)value, DELIMITER_ARRAY);

      while (tokenizer.hasMoreTokens()) {
        try {
          final String token = tokenizer.nextToken();
          // Integer.decode also takes hex and octal, so "1, 0x10 ,010" gives {1, 16, 8}; one bad
          // token makes the whole parse return null.
          final Integer integer = Integer.decode(token.trim());
          list.add(integer);
          
        } catch (NumberFormatException e) {
          log_s_.warn("Bad value.", e);
          return null;
        }
      }

      int[] ret = new int[list.size()];
      for (int i = 0; i < ret.length; i++) {
        ret[i] = list.get(i);
      }
      return ret;
    }
  }

  /**
   * int型の配列を設定値として出力できるように、文字列に変換します。<br>
   * 
   * @param value 出力する値
   * @see #DELIMITER_ARRAY
   * @return String型に変換された値
   */
  private static String formatIntArray(int[] value) {

    // An empty array becomes "", which parseIntArray reads back as an empty array.
    if (value.length == 0) {
      return "";
    }

    final StringBuilder builder = new StringBuilder();

    for (int element: value) {
      builder.append(element).append(DELIMITER_ARRAY);
    }    

    // Removes the trailing delimiter, e.g. "3,4," becomes "3,4".
    builder.delete(
        builder.length() - DELIMITER_ARRAY.length(), builder.length());

    return builder.toString();
  }

  /*
   * int型配列を文字列で保存する際の要素の区切り文字
   */
  private static String DELIMITER_ARRAY = ",";
  
  
  private static final Log log_s_ = LogFactory.getLog(JFaceContext.class);

  private static final Message MSG_IO_ERROR_IN_RESTORE = 
    new Message(JFaceContext.class, "msgIoErrorInRestore");

  private static final Message MSG_IO_ERROR_IN_SAVE = 
    new Message(JFaceContext.class, "msgIoErrorInSave");
  
  /**
   * Holds every value; the preference store only mirrors the root scope.
   */
  private final DefaultContext defaultContext_;

  private final WeakHashMap<Object, CurrentContext> contextMap_; 
  
  /**
   * Set only by load() and used there for the path and error messages.
   */
  private File file_;
}
