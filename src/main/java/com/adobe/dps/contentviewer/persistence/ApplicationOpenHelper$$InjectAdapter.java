package com.adobe.dps.contentviewer.persistence;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Builds the single ApplicationOpenHelper for the object graph: the Context goes into the
 * constructor, then _upgradeHelper and the OrmLiteSqliteOpenHelper members are injected. attach
 * must run before get or injectMembers, because all three bindings stay null until then.
 */
public final class ApplicationOpenHelper$$InjectAdapter extends Binding<ApplicationOpenHelper> implements MembersInjector<ApplicationOpenHelper>, Provider<ApplicationOpenHelper> {
  private Binding<UpgradeHelper> upgradeHelperBinding;
  private Binding<OrmLiteSqliteOpenHelper> supertypeBinding;
  private Binding<Context> contextBinding;

  public ApplicationOpenHelper$$InjectAdapter() {
    // The true argument marks the binding as a singleton. This matters because a second
    // ApplicationOpenHelper construction throws IllegalStateException.
    super("com.adobe.dps.contentviewer.persistence.ApplicationOpenHelper", "members/com.adobe.dps.contentviewer.persistence.ApplicationOpenHelper", true, ApplicationOpenHelper.class);
  }

  @Override
  @SuppressWarnings("unchecked") // Unsafe!
  public void attach(Linker linker) {
    contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context", ApplicationOpenHelper.class);
    upgradeHelperBinding = (Binding<UpgradeHelper>) linker.requestBinding("com.adobe.dps.contentviewer.persistence.UpgradeHelper", ApplicationOpenHelper.class);
    // The members/ key asks for a member injector of the superclass rather than a provider of it.
    supertypeBinding = (Binding<OrmLiteSqliteOpenHelper>) linker.requestBinding("members/com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper", ApplicationOpenHelper.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Context is a get dependency because the constructor needs it. The other two bindings are
    // used only during member injection.
    getBindings.add(contextBinding);
    injectMembersBindings.add(upgradeHelperBinding);
    injectMembersBindings.add(supertypeBinding);
  }

  @Override
  public ApplicationOpenHelper get() {
    // The constructor registers the FolioPartType and OperationType persisters before
    // _upgradeHelper is set, so onUpgrade depends on this injectMembers call happening next.
    ApplicationOpenHelper result = new ApplicationOpenHelper(contextBinding.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ApplicationOpenHelper object) {
    object._upgradeHelper = upgradeHelperBinding.get();
    // The subclass field is set first, and then any injectable members declared by the superclass.
    supertypeBinding.injectMembers(object);
  }
}
