/*
 * Checks that a Convertor implementation overriding nothing still converts between its four bound
 * types by creating an object of the target type and copying the name into it. It also checks
 * CommonConvertor, which returns a new, filled object of the input's own class.
 */
package cn.selrevan.ams.assembler;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

/**
 * The default conversions of Convertor, on an implementation with its own types and on CommonConvertor.
 */
class ConvertorTest {

    /**
     * Shared base that gives each bean the single name property the conversions must copy.
     */
    public static class Named {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public static class UserDto extends Named {
    }

    public static class User extends Named {
    }

    public static class UserVo extends Named {
    }

    public static class UserBo extends Named {
    }

    /**
     * Overrides no method, so every call below uses Convertor's defaults; the type arguments give,
     * in order, the DTO, entity, VO and BO classes the results must have.
     */
    static class UserConvertor implements Convertor<UserDto, User, UserVo, UserBo> {
    }

    /**
     * Sets name to "admin" and returns the same bean, so each input can be prepared inline.
     */
    private static <T extends Named> T named(T bean) {
        bean.setName("admin");
        return bean;
    }

    @Test
    void defaultConversionsFillANewObjectOfTheBoundType() {
        UserConvertor convertor = new UserConvertor();
        assertThat(convertor.entityToDto(named(new User()))).isInstanceOf(UserDto.class).extracting(Named::getName).isEqualTo("admin");
        assertThat(convertor.voToDto(named(new UserVo()))).isInstanceOf(UserDto.class).extracting(Named::getName).isEqualTo("admin");
        assertThat(convertor.dtoToEntity(named(new UserDto()))).isInstanceOf(User.class).extracting(Named::getName).isEqualTo("admin");
        assertThat(convertor.voToEntity(named(new UserVo()))).isInstanceOf(User.class).extracting(Named::getName).isEqualTo("admin");
        assertThat(convertor.entityToVo(named(new User()))).isInstanceOf(UserVo.class).extracting(Named::getName).isEqualTo("admin");
        assertThat(convertor.entityToBo(named(new User()))).isInstanceOf(UserBo.class).extracting(Named::getName).isEqualTo("admin");

        // bound to Object: a filled copy of the input's own class
        User user = named(new User());
        Object copy = new CommonConvertor().entityToDto(user);
        // isNotSameAs proves a copy was made rather than the input handed back.
        assertThat(copy).isInstanceOf(User.class).isNotSameAs(user).hasFieldOrPropertyWithValue("name", "admin");
    }
}
