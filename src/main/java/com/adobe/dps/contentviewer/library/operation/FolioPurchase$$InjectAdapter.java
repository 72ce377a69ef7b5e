/*
 * Lets Dagger fill FolioPurchase's four injected service fields on an existing instance. attach
 * resolves one binding per service plus the member binding of Operation. getDependencies reports
 * all five to the graph. injectMembers copies each service in, then hands the object to the
 * Operation binding for inherited fields. attach has to run before injectMembers, since every
 * binding field is null until then.
 */
package com.adobe.dps.contentviewer.library.operation;

import com.adobe.dps.contentviewer.analytics.TrackerService;
import com.adobe.dps.contentviewer.entitlement.EntitlementService;
import com.adobe.dps.contentviewer.persistence.PersistenceManager;
import com.adobe.dps.contentviewer.purchasing.PurchasingServiceFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injection adapter for the FolioPurchase class.
 */
public final class FolioPurchase$$InjectAdapter extends Binding<FolioPurchase> implements MembersInjector<FolioPurchase> {
  private Binding<EntitlementService> _entitlementService;
  private Binding<TrackerService> _trackerService;
  private Binding<PurchasingServiceFactory> _purchasingServiceFactory;
  private Binding<PersistenceManager> _persistenceManager;
  private Binding<Operation> supertype;

  public FolioPurchase$$InjectAdapter() {
    // Only a members key is given, with no provide key, so this binding injects fields into
    // instances it is handed but never creates one; false marks it as not a singleton.
    super(null, "members/com.adobe.dps.contentviewer.library.operation.FolioPurchase", false, FolioPurchase.class);
  }
  @Override public void attach(Linker linker) {
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.adobe.dps.contentviewer.entitlement.EntitlementService", FolioPurchase.class);
    _trackerService = (Binding<TrackerService>) linker.requestBinding("com.adobe.dps.contentviewer.analytics.TrackerService", FolioPurchase.class);
    _purchasingServiceFactory = (Binding<PurchasingServiceFactory>) linker.requestBinding("com.adobe.dps.contentviewer.purchasing.PurchasingServiceFactory", FolioPurchase.class);
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.adobe.dps.contentviewer.persistence.PersistenceManager", FolioPurchase.class);
    // The false, true arguments let the Operation binding exist without injectable fields of its
    // own and mark it as a library binding.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.adobe.dps.contentviewer.library.operation.Operation", FolioPurchase.class, false, true);
  }
  @Override public void getDependencies(Set<Binding<?>> injectables, Set<Binding<?>> dependencies) {
    dependencies.add(_entitlementService);
    dependencies.add(_trackerService);
    dependencies.add(_purchasingServiceFactory);
    dependencies.add(_persistenceManager);
    dependencies.add(supertype);
  }
  @Override public void injectMembers(FolioPurchase object) {
    object._entitlementService = _entitlementService.get();
    object._trackerService = _trackerService.get();
    object._purchasingServiceFactory = _purchasingServiceFactory.get();
    object._persistenceManager = _persistenceManager.get();
    supertype.injectMembers(object);
  }
}
