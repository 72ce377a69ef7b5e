/*
 * Dagger members injector for RegisterReceipt, which OperationFactory constructs itself; the null
 * provide key and false singleton flag mean this binding offers no get. attach fetches the
 * EntitlementService binding and the members binding of the Operation superclass. injectMembers
 * sets the service field first, then lets the superclass binding fill the inherited fields.
 */
package com.adobe.dps.contentviewer.library.operation;

import com.adobe.dps.contentviewer.entitlement.EntitlementService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class RegisterReceipt$$InjectAdapter extends Binding<RegisterReceipt>
  implements MembersInjector<RegisterReceipt>
{
  private Binding<EntitlementService> _entitlementService;
  private Binding<Operation> supertype;

  public RegisterReceipt$$InjectAdapter()
  {
    super(null, "members/com.adobe.dps.contentviewer.library.operation.RegisterReceipt", false, RegisterReceipt.class);
  }

  public void attach(Linker linker)
  {
    this._entitlementService = ((Binding)linker.requestBinding("com.adobe.dps.contentviewer.entitlement.EntitlementService", RegisterReceipt.class));
    // The superclass members binding is what fills the fields RegisterReceipt inherits from
    // Operation.
    this.supertype = ((Binding)linker.requestBinding("members/com.adobe.dps.contentviewer.library.operation.Operation", RegisterReceipt.class, false, true));
  }

  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    injectMembersBindings.add(this._entitlementService);
    injectMembersBindings.add(this.supertype);
  }

  public void injectMembers(RegisterReceipt object)
  {
    object._entitlementService = ((EntitlementService)this._entitlementService.get());
    this.supertype.injectMembers(object);
  }
}
