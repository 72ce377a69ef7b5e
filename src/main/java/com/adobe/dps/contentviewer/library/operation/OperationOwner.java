/*
 * Lets an object receive operations when they register and when they complete.
 */
package com.adobe.dps.contentviewer.library.operation;

public interface OperationOwner 
{
	void registerOperation(Operation<?> operation);
	void operationComplete(Operation<?> operation);
}
