/*
 * Declares the public class IflyRepo, which has no members.
 */
package cn.alteza.stzsdk.repo;

public class IflyRepo {
}
