package org.cynovik.yukinoshita.view.cmd;

import java.util.List;

import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.model.CollectionProxy;
import org.cynovik.yukinoshita.view.HandlerPhase;

/**
 * ViewCommandクラスのインターフェースです。
 */
public interface ViewCommand {

    /**
     * このコマンドの動作を実行します。
     */
    public void execute();

    
    /**
     * このコマンドのパラメータを返します。
     * コマンドを構築しただけでは動作はできません。
     * 何かしらのオブジェクトを実行するにはパラメータの設定が必要です。<br>
     * パラメータインスタンスを得ることで動作パラメータを設定可能になります。<br>
     * パラメータを設定すれば、実行状態となります。<br>
     *
     */
    public ViewCommand.Parameter getParameter();
    
    // ====================================================================
    // nested classes
    // ////////////////////////////////////////////////////////////////////
    /**
     * コマンドの設定をまとめたパラメータです。<br>
     * 内部状態として、処理対象のCollectionや、動作のためのイベントクラスをもちます。<br>
     * このパラメータを利用することで、{@link ViewCommand }の子クラスが実装しやすくなります。
     * しかし、自由度が減るのも事実です。
     * コマンドへの必要なパラメータを自分ですべて把握し、
     * {@code ViewCommand#execute()}を実装することもできます。<br>
     */
    public interface Parameter {

        /** 処理対象のCollectionを返します。 */
        public CollectionProxy getCollectionProxy();

        /** 動作のためのイベントブローカを返します。 */
        public EventBroker getEventBroker();

        /** 編集モードの場合{@code true}を返します。 */
        public Boolean isEditMode();
        /** ハンドラの状態を返します。 */
        public HandlerPhase getCurrentStatus();

        /** 表示するゲームのインデックスを返します。 */
        public List<Integer> getIndexFilter();

        /** Collection、EventBroker、編集モードを同時に設定します。 */
        public void set(CollectionProxy model, EventBroker eventBroker,
                boolean isEditMode);

        /** Collectionをセットします。 */
        public void setCollectionProxy(CollectionProxy model);

        /** EventBrokerをセットします。 */
        public void setEventBroker(EventBroker eventBroker);

        /** 編集モードの設定を行います。 */
        public void setEditMode(boolean editMode);
        
        /** 状態を設定します */
        public void setCurrentStatus(HandlerPhase phase);

        /** 表示するゲームのインデックスを設定します。 */
        public void setIndexFilter(List<Integer> indexFilter);
    }

}
