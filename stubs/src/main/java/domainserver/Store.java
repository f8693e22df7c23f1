/*
 * Stand-in for the domain's management server (not the real product): one part of its state
 * (the directory, or the runtime) that answers the operations sent to it.
 */
package domainserver;

public interface Store
{
    Object invoke(String session, String target, String operation, Object[] args) throws Exception;
}
