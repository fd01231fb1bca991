/*
 * Declares one contract: a component that reports its name.
 */
package ee.solvolin.IssuePlus.api;

public interface MyPluginComponent
{
    String getName();
}
