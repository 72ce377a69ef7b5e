/*
 * Injects dependencies into ArticleParse objects that are created elsewhere with new. The provide
 * key is null, so this binding injects fields only and never constructs an ArticleParse. attach()
 * resolves five field bindings, plus a members binding for the Operation supertype.
 * injectMembers() fills the five fields, then hands the same object to the supertype binding so
 * that inherited fields are injected too.
 */
package com.adobe.dps.contentviewer.library.operation;

import com.adobe.dps.contentviewer.foliomodel.parser.FolioXmlReader;
import com.adobe.dps.contentviewer.logging.LoggingService;
import com.adobe.dps.contentviewer.persistence.PersistenceManager;
import com.adobe.dps.contentviewer.utils.FileUtils;
import com.adobe.dps.contentviewer.utils.factories.StreamFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ArticleParse$$InjectAdapter extends Binding<ArticleParse> implements MembersInjector<ArticleParse> {
  private Binding<FolioXmlReader> _folioXmlReader;
  private Binding<StreamFactory> _streamFactory;
  private Binding<FileUtils> _fileUtils;
  private Binding<PersistenceManager> _persistenceManager;
  private Binding<LoggingService> _loggingService;
  private Binding<Operation> supertype;

  public ArticleParse$$InjectAdapter() {
    super(null, "members/com.adobe.dps.contentviewer.library.operation.ArticleParse", false, com.adobe.dps.contentviewer.library.operation.ArticleParse.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _folioXmlReader = (Binding<FolioXmlReader>) linker.requestBinding("com.adobe.dps.contentviewer.foliomodel.parser.FolioXmlReader", com.adobe.dps.contentviewer.library.operation.ArticleParse.class);
    _streamFactory = (Binding<StreamFactory>) linker.requestBinding("com.adobe.dps.contentviewer.utils.factories.StreamFactory", com.adobe.dps.contentviewer.library.operation.ArticleParse.class);
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.adobe.dps.contentviewer.utils.FileUtils", com.adobe.dps.contentviewer.library.operation.ArticleParse.class);
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.adobe.dps.contentviewer.persistence.PersistenceManager", com.adobe.dps.contentviewer.library.operation.ArticleParse.class);
    _loggingService = (Binding<LoggingService>) linker.requestBinding("com.adobe.dps.contentviewer.logging.LoggingService", com.adobe.dps.contentviewer.library.operation.ArticleParse.class);
    // The Operation binding is requested under its members key, so only Operation's injectable
    // fields are involved and no Operation is constructed.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.adobe.dps.contentviewer.library.operation.Operation", com.adobe.dps.contentviewer.library.operation.ArticleParse.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_folioXmlReader);
    injectMembersBindings.add(_streamFactory);
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_persistenceManager);
    injectMembersBindings.add(_loggingService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ArticleParse object) {
    object._folioXmlReader = _folioXmlReader.get();
    object._streamFactory = _streamFactory.get();
    object._fileUtils = _fileUtils.get();
    object._persistenceManager = _persistenceManager.get();
    object._loggingService = _loggingService.get();
    // The subclass fields are assigned first, and then the inherited Operation fields are
    // injected.
    supertype.injectMembers(object);
  }
}
